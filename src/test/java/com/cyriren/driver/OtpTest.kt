package com.cyriren.driver

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyriren.driver.Driving.app
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.SignUpTravaDriverActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.STEP
import com.cyriren.utilities.webservices.models.AppDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.util.Locale

/** Verify the OTP: the code's checks, routing by the account's step, approval pending, resend. */
@RunWith(RobolectricTestRunner::class)
class OtpTest {

    @get:Rule
    val server = TestServer.Running()

    /**
     * Gives a fresh SharedPrefs handle on each call, so every read sees what the app has just
     * written.
     */
    private fun prefs() = SharedPrefs.with(app)

    /** The driver's phone, signed up on the server only (this device keeps nothing of it). */
    private fun signedUpElsewhere(phone: String) {
        // signedUpDriver also saves the profile, token and step 4 on this device. The two lines
        // that follow undo that, so the app starts as if this phone had never signed in here.
        TestServer.signedUpDriver(app, phone)
        prefs().removeAll()
        ACCESS_TOKEN = ""
    }

    @Test
    fun shortOrWrongCodeIsRefused() {
        val signup = Driving.signIn("501234567")
        // Two digits fail the length check before anything is sent, so the local validation
        // message comes straight back.
        Driving.verify(signup, "12")
        assertEquals(app.getString(R.string.otp_validation_message), Driving.snack(signup))
        // Builds a well-formed code that cannot be the right one. It adds one to the issued code,
        // wraps at 10000 and pads to four digits. For example, an issued "9999" gives (9999 + 1) %
        // 10000 = 0, which is sent as "0000".
        Driving.verify(signup, String.format(Locale.US, "%04d", (StubServer.lastOtp!!.toInt() + 1) % 10000))
        Driving.until("the server's answer") { Driving.snack(signup) == "That code is not right" }
        // After a refused code the OTP screen is still the one being driven, and no profile has
        // been saved.
        assertTrue(Driving.otp(signup) != null)
        assertNull(prefs().getObject(PROFILE, AppDetail::class.java))
    }

    @Test
    fun rightCodeSavesProfileAndRoutesByStep() {
        val signup = Driving.signIn("501234567")
        // A phone number that is new to the server starts at step 1, so the right code leads to
        // SignUpTravaDriverActivity.
        Driving.verify(signup, StubServer.lastOtp)
        Driving.until("the step screen") { signup.isFinishing }
        Driving.next(SignUpTravaDriverActivity::class.java)
        val profile = prefs().getObject(PROFILE, AppDetail::class.java)
        // The saved profile's token, the in-memory ACCESS_TOKEN and the stored key must all be the
        // same value.
        assertEquals(ACCESS_TOKEN, profile.access_token)
        assertEquals(ACCESS_TOKEN, prefs().getString(ACCESS_TOKEN_KEY, ""))
        assertEquals("1", prefs().getString(STEP, ""))

        signedUpElsewhere("502222222")
        val again = Driving.signIn("502222222")
        // This driver is at step 4 with category 1, because signedUpDriver posts category_id 1.
        // With both set, the app goes straight to HomeActivity.
        Driving.verify(again, StubServer.lastOtp)
        Driving.until("the home screen") { again.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("4", prefs().getString(STEP, ""))
        assertEquals(1, prefs().getObject(PROFILE, AppDetail::class.java).category_id)
    }

    @Test
    fun driverWaitingForApprovalIsToldAndSignedOut() {
        signedUpElsewhere("503333333")
        // signedUpDriver has already approved this driver. Posting approved = 0 takes the approval
        // back, so verifying the code hits the pending case.
        TestServer.post("admin/approveDriver", "phone_number" to "503333333", "approved" to 0)
        val signup = Driving.signIn("503333333")
        Driving.verify(signup, StubServer.lastOtp)
        Driving.until("the dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.approval_pending_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the dialog's button posted, so the finish and the start of SignupActivity
        // have taken place before the asserts.
        ShadowLooper.idleMainLooper()
        assertTrue(signup.isFinishing)
        assertEquals(SignupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A pending driver is signed out: the stored token is blanked and no profile is left
        // behind.
        assertEquals("", prefs().getString(ACCESS_TOKEN_KEY, ""))
        assertNull(prefs().getObject(PROFILE, AppDetail::class.java))
    }

    @Test
    fun resendAsksForNewCode() {
        val signup = Driving.signIn("501234567")
        val firstToken = ACCESS_TOKEN
        signup.findViewById<TextView>(R.id.tvResend).performClick()
        Driving.until("the new code") { Driving.snack(signup) == app.getString(R.string.otp_resent) }
        // Resend must issue a new access token and store it. The code sent after it, lastOtp, must
        // still lead on to step 1.
        assertNotEquals(firstToken, ACCESS_TOKEN)
        assertEquals(ACCESS_TOKEN, prefs().getString(ACCESS_TOKEN_KEY, ""))
        Driving.verify(signup, StubServer.lastOtp)
        Driving.until("the step screen") { signup.isFinishing }
        Driving.next(SignUpTravaDriverActivity::class.java)
    }
}
