/*
 * Top-level helpers for the driver app that turn order data and stored settings into display
 * values: prices, rating icons, service names, payment labels, language codes and currency codes.
 * Prices go through currencyConverter, which converts from AED into the currency of the country
 * code stored in SharedPrefs and rounds to cents, and then through getFormattedPrice for display.
 * signOut clears stored preferences, reopens the signup screen and tells the location service the
 * driver has logged out.
 */
package com.cyriren.driver.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cyriren.driver.R
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.utils.location.LocationUpdatesService
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.LanguageIds
import com.cyriren.utilities.PaymentType
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.COUNTRY_CODE
import com.cyriren.utilities.constants.LANGUAGE_CODE
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import vas.com.currencyconverter.CurrencyConverter

/**
 * currencyConverter and getFormattedPrice both return non-null values, so a missing order or
 * payment still gives a two-decimal string.
 */
fun getFinalCharge(orderDetail: OrderNew?, distance: Int): String? {
    return getFormattedPrice(currencyConverter(orderDetail?.payment?.finalCharge))
}

/**
 * Ratings 1 to 5 pick matching icons, anything above 5 shows ic_5, and null, zero or negative
 * ratings keep the ic_1 default.
 */
fun getRatingSymbol(rating: Int?): Int {
    var resId: Int = R.drawable.ic_1
    when (rating) {
        1 -> resId = R.drawable.ic_1
        2 -> resId = R.drawable.ic_2
        3 -> resId = R.drawable.ic_3
        4 -> resId = R.drawable.ic_4
        5 -> resId = R.drawable.ic_5
        else -> if (rating != null && rating > 5) {
            resId = R.drawable.ic_5
        }
    }
    return resId
}




fun getTermsAndCond(language: Int): String? {
    return "https://api.example//pages/Service/$language"

}

/**
 * The three known categories read services at indexes 1 to 3, so the array needs at least four
 * entries; any other category shows the first brand's name, or an empty string when the order,
 * brand or name is null.
 */
fun getServiceName(orderDetail: OrderNew?, services: Array<String>): String {

    return when (orderDetail?.category_id) {
        CategoryId.GAS -> {
            services[1]
        }
        CategoryId.MINERAL_WATER -> {
            services[2]
        }
        CategoryId.WATER_TANKER -> {
            services[3]
        }
        else -> {
          orderDetail?.brand?.get(0)?.brand_name?:""
        }
    }

}

fun getPhoneLang(storeLang: String): String {
    // Falls back to the device locale's language, and saving it makes the next read find a stored
    // value.
    val userLang = SharedPrefs.get().getString(LANGUAGE_CODE, Locale.getDefault().language)
    SharedPrefs.get().save(LANGUAGE_CODE, userLang)
    return userLang
}

fun getFormattedPrice(value: Double?): String {
    if (value != null) {
        // Locale.ENGLISH keeps '.' as the decimal separator on every device locale; "#0.00" gives
        // exactly two decimals, so 1234.567 becomes "1234.57" and 5.0 becomes "5.00", while null
        // yields the text "null".
        val df = NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
        df.applyPattern("#0.00")
        return df.format(value)
    } else return value.toString()
}


fun getPaymentStringId(paymentType: String): Int {
    return when (paymentType) {
        PaymentType.CARD -> R.string.card
        PaymentType.CASH -> R.string.cash
        PaymentType.E_TOKEN -> R.string.e_token
        else->R.string.card
    }
}

fun signOut(context: Context?) {
    // Listeners are removed before everything is cleared, so none is still registered when the
    // stored values are wiped.
    SharedPrefs.with(context).removeAllSharedPrefsChangeListeners()
    SharedPrefs.with(context).removeAll()

    (context as? Activity)?.finishAffinity()
    context?.startActivity(Intent(context, SignupActivity::class.java))

    val locationServiceIntent = Intent(context, LocationUpdatesService::class.java)
    // The service receives this flag on the intent that starts it.
    locationServiceIntent.putExtra("logged_out", true)
    context?.startService(locationServiceIntent)

}

// The same, for the screen or the fragment's activity it is called on.
@JvmName("signOutOf")
fun Context?.signOut() = signOut(this)

fun getLanguageCodeFromId(language: Int): String {
    return when(language) {
        LanguageIds.ENGLISH -> "en"
        LanguageIds.HINDI -> "hi"
        LanguageIds.URDU -> "ur"
        LanguageIds.CHINESE -> "ch"
        LanguageIds.ARABIC -> "ar"
        else -> "en"
    }
}

/**
 * Returns the ISO 4217 code of the stored country, e.g. "AED", and uses the default only when that
 * code is empty.
 */
fun getCurrencySymbol(): String {

    if (getCurrencyAccordingToCountry().isNotEmpty()) {
        return getCurrencyAccordingToCountry()
    } else
        return getDefaultCurrency()
}

fun getCurrencyAccordingToCountry(): String {
    val countryCode = SharedPrefs.get().getString(COUNTRY_CODE, "AE")
    // Currency.getInstance throws IllegalArgumentException for a country without a supported
    // currency; the "AE" default maps to "AED".
    val currency = Currency.getInstance(Locale("en", countryCode))
    return currency.currencyCode
}

fun currencyConverter(priceToConvert: Double?): Double {
    // Starts with the unconverted price, so that value remains if the callback has not replaced
    // it.
    var calculatedValue: Double? = priceToConvert
    CurrencyConverter.calculate(priceToConvert ?: 0.0, "AED", getCurrencyAccordingToCountry(), object : CurrencyConverter.Callback {
        override fun onValueCalculated(value: Double?, e: java.lang.Exception?) {
            if (e != null) {
                calculatedValue = priceToConvert
            } else {
                calculatedValue = value
            }
        }
    })

    // Rounds to cents, e.g. 7.256 gives 725.6, rounds to 726 and returns 7.26; a null value
    // becomes 0.0.
    return Math.round((calculatedValue ?: 0.0) * 100) / 100.0
}

/**
 * Same code as the source currency that currencyConverter converts from.
 */
fun getDefaultCurrency() = "AED"
