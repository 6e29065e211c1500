/*
 * Takes a new driver through the three sign-up steps hosted in SignUpTravaDriverActivity's
 * fragment_container. Each step is driven in the same way: press continue, read the snackbar
 * message, fill in the field it names, and repeat until the step moves on. The helpers v, type and
 * pickInto always look up ids in the fragment currently in the container, so moveOn has to run
 * before the next step's views are touched. After each step the server profile is read back. Its
 * uploaded files are fetched by URL and compared with the picture names that were picked.
 */
package com.cyriren.driver

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.cyriren.driver.Driving.app
import com.cyriren.driver.Driving.pick
import com.cyriren.driver.Driving.picture
import com.cyriren.driver.Driving.serverProfile
import com.cyriren.driver.Driving.snack
import com.cyriren.driver.ui.signup.SignUpTravaDriverActivity
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsFragment
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddFinalStepDetailsFragment
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddSecondStepDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.net.URL

/** Sign-up steps 1, 2 and final: each step's checks in order, then what the driver gave reaches the server. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @get:Rule
    val server = TestServer.Running()

    /**
     * Set only after the activity has been recreated, and the helpers below all use this instance.
     */
    private lateinit var host: SignUpTravaDriverActivity

    /**
     * Fails with !! if the container is empty; it returns whichever step fragment is current.
     */
    private fun step(): Fragment = host.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * Looks up ids in the current step's view only, so an id that belongs to a different step is
     * not found.
     */
    private fun <T : View> v(@IdRes id: Int): T = step().requireView().findViewById(id)

    /**
     * Sets the text directly; no keystrokes are simulated.
     */
    private fun type(@IdRes id: Int, text: String) { v<TextView>(id).text = text }

    /** Continue, and the message the step shows. */
    private fun proceed(): String? {
        // The continue button belongs to the host activity, not the fragment, so it is found with
        // host.findViewById.
        host.findViewById<View>(R.id.btn_continue).performClick()
        return snack(host)
    }

    /**
     * Picks a picture whose file content is its own name, which got later reads back from the
     * server.
     */
    private fun pickInto(@IdRes id: Int, name: String) = pick(host, v(id), picture(name))

    /** A gallery pick whose picture the device cannot read (a cloud picture, say): nothing is taken. */
    private fun pickUnreadable(@IdRes id: Int) = pick(host, v(id), File(app.cacheDir, "cloud.jpg"))

    /** A file the server keeps: each picture holds its own name. */
    private fun got(url: String) = URL(url).readText()

    private fun moveOn(to: Class<out Fragment>) {
        host.findViewById<View>(R.id.btn_continue).performClick()
        // Waits until the fragment is both the expected class and resumed. Checking the class
        // alone could let v() reach a view that is not ready yet.
        Driving.until(to.simpleName) { step().javaClass == to && step().isResumed }
    }

    @Test
    fun stepsCheckTheirFieldsThenSendThem() {
        // Grants picture access before any picks are made.
        Driving.grantPictures()
        val signup = Driving.signIn("504444444")
        Driving.verify(signup, StubServer.lastOtp)
        Driving.until("the first step") { signup.isFinishing }
        // turned (recreated) on the first step, which is restored, not added again
        host = Robolectric.buildActivity(SignUpTravaDriverActivity::class.java, shadowOf(app).nextStartedActivity).setup().recreate().get()
        assertEquals(1, host.supportFragmentManager.backStackEntryCount)
        val progress = host.findViewById<ProgressBar>(R.id.progress_sign_up)
        // Progress goes up in thirds, 33, 66 and then 100, once for each of the three steps.
        assertEquals(33, progress.progress)

        // Step 1: licence, expiry (today unless picked), home address, licence photos
        assertEquals(app.getString(R.string.please_enter_driver_license), proceed())
        type(R.id.edtDriverLicense, "L-998877")
        assertEquals(app.getString(R.string.v_home_address), proceed())
        type(R.id.tv_home_address, "Villa 12, Al Barsha")
        // An unreadable pick leaves the front image unset, so the same select_front_image message
        // is expected.
        pickUnreadable(R.id.imgLicenseFront)
        assertEquals(app.getString(R.string.select_front_image), proceed())
        pickInto(R.id.imgLicenseFront, "licence_front.jpg")
        assertEquals(app.getString(R.string.select_back_image), proceed())
        pickInto(R.id.imgLicenseBack, "licence_back.jpg")
        moveOn(AddSecondStepDetailsFragment::class.java)
        assertEquals(66, progress.progress)
        serverProfile().let {
            assertEquals("L-998877", it.getString("mulkiya_number"))
            assertEquals("Villa 12, Al Barsha", it.getString("home_address"))
            assertEquals(25.2048, it.getDouble("home_latitude"), 1e-6)
            assertEquals("licence_front.jpg", got(it.getString("mulkiya_front_url")))
            assertEquals("licence_back.jpg", got(it.getString("mulkiya_back_url")))
            // The server moves accountStep forward by one each time a step is accepted.
            assertEquals(2, it.getInt("accountStep"))
        }

        // Step 2: vehicle and registration numbers, expiry dates, photos, registration and insurance documents
        assertEquals(app.getString(R.string.please_enter_vehicle_registration_number), proceed())
        type(R.id.edtVehicleRegistrationNumber, "D 54321")
        type(R.id.edtVehicleNumber, "54321")
        // Both unreadable picks leave their images unset. The message that comes back is the one
        // about the certificate.
        pickUnreadable(R.id.imgVehicleFront)
        pickUnreadable(R.id.const_upload_certificate)
        assertEquals(app.getString(R.string.select_vehicle_certificate), proceed())
        v<View>(R.id.txtInsuraceExpiryDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months start at 0, so (2031, 0, 15) means 15 January 2031.
            updateDate(2031, 0, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        pickInto(R.id.imgVehicleFront, "vehicle_front.jpg")
        pickInto(R.id.const_upload_certificate, "rc.jpg")
        pickInto(R.id.const_upload_insurance, "insurance.jpg")
        moveOn(AddFinalStepDetailsFragment::class.java)
        assertEquals(100, progress.progress)
        serverProfile().let {
            assertEquals("D 54321", it.getString("vehicle_registration_number"))
            assertEquals("54321", it.getString("vehicle_number"))
            // Only the prefix "2031-01-1" is checked, so the date's last digit is left open.
            assertTrue(it.getString("insurance_expiry").startsWith("2031-01-1"))
            // The registration expiry is present on the server even though the test never picked
            // it.
            assertTrue(it.has("vehicle_rc_expiry"))
            assertEquals("rc.jpg", got(it.getJSONArray("vehicle_rc_docs").getString(0)))
            assertEquals("insurance.jpg", got(it.getJSONArray("insurance_docs").getString(0)))
            assertEquals("vehicle_front.jpg", got(it.getJSONArray("vehicle_images").getString(0)))
            assertEquals(3, it.getInt("accountStep"))
        }

        // Final step: name, selfie, ID, address, billing and obligation proofs
        assertEquals(app.getString(R.string.please_enter_full_name), proceed())
        type(R.id.edtFullName, "Rami Nasser")
        assertEquals(app.getString(R.string.select_user_profile), proceed())
        pickInto(R.id.imgUser, "selfie.jpg")
        pickInto(R.id.imgIDFront, "id_front.jpg")
        // An unreadable pick followed by a readable one must leave only the readable picture
        // stored.
        pickUnreadable(R.id.imgIDBack)
        pickUnreadable(R.id.constUploadAddressProof)
        pickInto(R.id.imgIDBack, "id_back.jpg")
        pickInto(R.id.constUploadAddressProof, "address.jpg")
        pickInto(R.id.constUploadBillingProof, "bill.jpg")
        pickInto(R.id.constUploadObligation, "letter.jpg")
        // approved early by the admin, so the final step leads on to the service choice
        TestServer.post("admin/approveDriver", "phone_number" to "504444444")
        // With the approval already on the server, finishing the final step opens the service
        // choice rather than any other screen.
        host.findViewById<View>(R.id.btn_continue).performClick()
        Driving.until("the service choice") { host.isFinishing }
        assertEquals(AddBankDetailsFragment::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        serverProfile().let {
            assertEquals("Rami Nasser", it.getJSONObject("user").getString("name"))
            assertEquals("selfie.jpg", got(it.getString("profile_pic_url")))
            // Government ID pictures must come back in the order front, then back.
            assertEquals(listOf("id_front.jpg", "id_back.jpg"), it.getJSONArray("government_id_images").let { a -> List(a.length()) { i -> got(a.getString(i)) } })
            assertEquals("address.jpg", got(it.getJSONArray("address_proof_docs").getString(0)))
            assertEquals("bill.jpg", got(it.getJSONArray("billing_proof_docs").getString(0)))
            assertEquals("letter.jpg", got(it.getJSONArray("obligated_letter_docs").getString(0)))
            assertEquals(4, it.getInt("accountStep"))
        }
    }
}
