package com.cyriren.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.R
import com.cyriren.driver.webservices.ApiResponse
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun View.showSnack(msg: String) {
    Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show()
}

fun View.showSnack(@StringRes msg: Int) {
    Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show()
}

@JvmName("showSnackOn")
fun showSnack(view: View, msg: String) = view.showSnack(msg)

/** Tells the driver that something went wrong. */
fun View.showSWWerror() = showSnack(R.string.sww_error)

@JvmName("showSWWerrorOn")
fun showSWWerror(view: View) = view.showSWWerror()

/** Tells the driver what went wrong. */
fun View.showSWWerrorWithError(@StringRes error: Int) = showSnack(error)

/**
 * The statusCode and msg of an error body; a body that is not the server's JSON gives status 500
 * with the body as message.
 */
fun getApiError(body: String?): ApiResponse<Any> {
    val parsed = try {
        Gson().fromJson(body, ApiResponse::class.java)
    } catch (e: JsonParseException) {
        null
    }
    @Suppress("UNCHECKED_CAST")
    return parsed as ApiResponse<Any>? ?: ApiResponse(StatusCode.SERVER_ERROR, body?.trim())
}

@JvmName("getApiErrorOf")
fun String?.getApiError(): ApiResponse<Any> = getApiError(this)

/** The display name of a service category, or null for one without a name. */
fun getCategoryName(categoryId: Int?): String? = when (categoryId) {
    CategoryId.GAS -> CategoryName.GAS
    CategoryId.MINERAL_WATER -> CategoryName.MINERAL_WATER
    CategoryId.WATER_TANKER -> CategoryName.WATER_DELIVERY
    CategoryId.FREIGHT, CategoryId.FREIGHT_2 -> CategoryName.PICKUP_DELIVERY
    else -> null
}

/** This date in UTC as [pattern], so a duration as a Date shows as itself ("mm:ss"). */
fun Date.getFormatFromDateUtc(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(this)

fun Context.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun ImageView.setRoundProfileUrl(url: String) {
    Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(this)
}

/** A licence number: letters and digits, optionally split by '-' or '/'. */
fun String.isValidLicence(): Boolean = trim().matches(Regex("[A-Za-z0-9]+([-/][A-Za-z0-9]+)*"))
