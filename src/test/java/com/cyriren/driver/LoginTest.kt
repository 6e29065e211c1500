/*
 * Robolectric tests of login's phone step, with TestServer running. A valid number goes through
 * Driving.signIn to the OTP screen. The server's record of that request is then read back by
 * verifying the code StubServer last issued, to check the phone, country code, position and FCM
 * token. Invalid inputs are typed in turn and each field error is checked, after which no OTP may
 * have been sent and no OTP screen shown.
 */
package com.cyriren.driver

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.cyriren.driver.Driving.app
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.utilities.constants.ACCESS_TOKEN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Log in with a phone number: the checks on the number, and the OTP request a valid one sends. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val server = TestServer.Running()

    @After
    fun clearLocation() {
        // The valid-number test sets this property; clearing it keeps the position out of later
        // tests.
        System.clearProperty("driver.location")
    }

    @Test
    fun validNumberSendsOtpRequestWithPositionAndToken() {
        System.setProperty("driver.location", "25.0805,55.1403")
        val signup = Driving.signIn("50 123 4567")
        // "50 123 4567" typed with country AE shows as +971 followed by the digits without spaces.
        assertEquals(app.getString(R.string.enter_otp_msg) + " +971-501234567", signup.findViewById<TextView>(R.id.tvPhone).text.toString())
        // What the server keeps of the request, read back with its code
        val profile = TestServer.post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = ACCESS_TOKEN)
            .getJSONObject("result").getJSONObject("AppDetail")
        assertEquals("501234567", profile.getJSONObject("user").getString("phone_number"))
        assertEquals("+971", profile.getJSONObject("user").getString("phone_code"))
        assertEquals(25.0805, profile.getDouble("latitude"), 1e-6)
        assertEquals(55.1403, profile.getDouble("longitude"), 1e-6)
        assertEquals(app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).getString("token", null), profile.getString("fcm_id"))
    }

    @Test
    fun emptyShortOrInvalidNumberIsRefusedAndNothingSent() {
        Driving.splash()
        val signup = Driving.next(SignupActivity::class.java)
        val phone = signup.findViewById<EditText>(R.id.etPhone)
        for ((typed, message) in listOf(
            "" to R.string.error_empty_phone_number,
            "50123" to R.string.error_invalid_phone,
            "1234567890123456" to R.string.error_invalid_phone,
            "123456789" to R.string.error_empty_phone_number // not a number of the chosen country
        )) {
            Driving.enterPhone(signup, typed)
            ShadowLooper.idleMainLooper()
            // The typed value is the assertion message, so a failure names the input; the error is
            // then reset for the next try.
            assertEquals(typed, app.getString(message), phone.error?.toString())
            phone.error = null
        }
        // Gives any delayed request time to arrive before checking that none did.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertNull(StubServer.lastOtp)
        assertNull(Driving.otp(signup))
    }
}
