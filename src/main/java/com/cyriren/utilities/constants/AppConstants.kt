package com.cyriren.utilities.constants

import com.cyriren.utilities.Constants
import com.cyriren.utilities.StatusCode

/**
 * The signed-in driver's token for server calls and socket payloads; set at sign-in or start-up
 * and kept in prefs under [ACCESS_TOKEN_KEY].
 */
var ACCESS_TOKEN: String = ""

// Pref keys
val ACCESS_TOKEN_KEY = "access_token"
/** AppDetail as JSON. */
val PROFILE = "profile"
/** LoginModel as JSON. */
val SERVICES = "services"
/** BankDetailsResult as JSON. */
val PRODUCTS = "products"
/** Sign-up step as text. */
val STEP = "step"
/** URL of the driver's QR code image. */
val QRCODE = "qr_code"
/** Same key as [Constants.COUNTRY_CODE], under which the country code is written. */
val COUNTRY_CODE = Constants.COUNTRY_CODE
/** 1-based language id, see getLanguage(Int). */
val PREFS_LANGUAGE_ID = "language_id"
val LANGUAGE_CHANGED = "language_changed"
/** Language code of the app's locale ("en", "ar" …). */
val LANGUAGE_CODE = "language_code"
/** Last known position, as Float. */
val PREF_CURRENT_LAT = "current_lat"
val PREF_CURRENT_LNG = "current_lng"
/** Route distance in km, as Int. */
val PREF_DISTANCE = "distance"

/** Intent extra holding an order as JSON. */
val ORDER = "order"

/** statusCode of a successful server answer. */
val SUCCESS_CODE = StatusCode.SUCCESS
