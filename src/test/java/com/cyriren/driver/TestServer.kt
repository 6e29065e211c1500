package com.cyriren.driver

import android.content.Context
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.constants.STEP
import com.cyriren.utilities.webservices.models.LoginModel
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Test support: the in-process stand-in server the app reaches through its `driver.server` setting,
 * calls on it as a driver, a customer or an admin would make them, and a driver signed up on it.
 */
object TestServer {

    lateinit var url: String

    fun start() {
        url = StubServer.start()
        System.setProperty("driver.server", url)
    }

    fun stop() {
        StubServer.stop()
        System.clearProperty("driver.server")
        ACCESS_TOKEN = ""
    }

    /** The server around each test of a class: `@get:Rule val server = TestServer.Running()`. */
    class Running : ExternalResource() {
        override fun before() = start()
        override fun after() = stop()
    }

    /** A POST of form fields (a driver's call when [token] is given); the server's JSON answer. */
    fun post(path: String, vararg fields: Pair<String, Any?>, token: String? = null): JSONObject {
        val c = URL(url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray())
        }
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
        return JSONObject(body)
    }

    /**
     * A driver who signed in with [phone], went through the sign-up steps, chose gas cylinders and was
     * approved; saved on this device the way the OTP screen saves a driver at step 4.
     */
    fun signedUpDriver(context: Context, phone: String = "501234567"): LoginModel {
        val token = post("driver/sendOtp", "phone_code" to "+971", "phone_number" to phone)
            .getJSONObject("result").getString("access_token")
        post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = token)
        post("driver/addMulkiyanDetails", "mulkiya_number" to "L-123456", "home_address" to "Home, Dubai",
            "home_latitude" to 25.21, "home_longitude" to 55.28, token = token)
        post("driver/addSecondStepDetails", "vehicle_registration_number" to "D 12345", token = token)
        post("driver/addFinalStepDetails", "name" to "Sam Driver", token = token)
        post("driver/addBankDetails2", "category_id" to 1, "category_brand_id" to 11,
            "category_brand_product_ids" to "[111]", token = token)
        post("admin/approveDriver", "phone_number" to phone)
        val login = Gson().fromJson(post("driver/sendOtp", "phone_code" to "+971", "phone_number" to phone)
            .let { post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = it.getJSONObject("result").getString("access_token")) }
            .getJSONObject("result").toString(), LoginModel::class.java)
        ACCESS_TOKEN = login.appDetail?.access_token ?: ""
        SharedPrefs.with(context).save(PROFILE, login.appDetail)
        SharedPrefs.with(context).save(SERVICES, login)
        SharedPrefs.with(context).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
        SharedPrefs.with(context).save(STEP, "4")
        return login
    }
}
