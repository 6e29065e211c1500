/*
 * Checks EditProfileActivity, opened from the drawer header's photo. It covers the stored details
 * shown on opening, the order in which Save refuses incomplete details, and what the server stores
 * after a successful save. pickPhoto answers a gallery pick: it allows a permission if one was
 * newly asked for, registers bytes for a fresh content Uri, and returns that Uri as the result.
 * Save's outcome is read from the server with run.profile(). The first test then hands the
 * screen's result back to the home screen so the drawer header shows the new name.
 */
package com.cyriren.driver.ui.home.sidemenu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.until
import com.cyriren.driver.Driving
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.home.sidemenu.profileEdit.EditProfileActivity
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Editing the profile from the drawer's photo: saved details shown, checks, new details stored and shown in the drawer. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @get:Rule
    val run = SideMenuRun()
    /**
     * Gives each picked photo its own Uri within a test.
     */
    private var picked = 0

    private fun header(home: HomeActivity) = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

    /** The screen the drawer's photo opens, once the user allows what it asks. */
    private fun editProfile(home: HomeActivity): Pair<Intent, EditProfileActivity> {
        header(home).findViewById<View>(R.id.flImage).performClick()
        // The photo tap asks for a permission before it starts the edit screen, which is then
        // opened from the recorded intent.
        run.allow(home)
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return intent to run.started(intent) as EditProfileActivity
    }

    /** Tapping [view] and choosing a picture from the gallery. */
    private fun pickPhoto(edit: Activity, view: Int) {
        val asked = shadowOf(edit).lastRequestedPermission
        edit.findViewById<View>(view).performClick()
        // Identity comparison tells whether this tap made a new permission request. Only then is
        // one allowed, because later picks may not ask again.
        if (shadowOf(edit).lastRequestedPermission !== asked) run.allow(edit)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Choosing the item at position 1 of the chooser dialog starts the gallery pick read here.
        val gallery = shadowOf(edit).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/${++picked}")
        // The content resolver answers the Uri with a few text bytes, so reading the picked photo
        // returns data.
        shadowOf(edit.contentResolver).registerInputStream(photo, "photo $picked".byteInputStream())
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo))
    }

    /** Save refuses with the code's message. */
    private fun refused(edit: Activity, text: Int) {
        edit.findViewById<View>(R.id.tvSubmit).performClick()
        run.idle()
        // The expected text may appear anywhere on the screen, and it also serves as the
        // assertion's failure message.
        assertTrue(edit.getString(text), texts(edit).contains(edit.getString(text)))
    }

    @Test
    fun detailsPhotosAndAddressAreStoredAndShown() {
        val home = run.home()
        val (intent, edit) = editProfile(home)
        val name = edit.findViewById<EditText>(R.id.etName)
        val licence = edit.findViewById<EditText>(R.id.editText3)
        assertEquals("Sam Driver", name.text.toString())
        assertEquals("L-123456", licence.text.toString())
        assertEquals("Home, Dubai", edit.findViewById<EditText>(R.id.etAddress).text.toString())

        name.setText("Samir Driver")
        licence.setText("DXB-77881")
        // This field opens a DatePickerDialog. updateDate takes a zero-based month, so its 5 is
        // the 6 passed to LocalDate.of below.
        edit.findViewById<View>(R.id.textView14).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2029, 5, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.findViewById<View>(R.id.etAddress).performClick()
        Driving.place(edit, "Marina Walk 5", "25.08, 55.14")
        pickPhoto(edit, R.id.imageView4)
        pickPhoto(edit, R.id.imageView5)
        pickPhoto(edit, R.id.imageView2)
        edit.findViewById<View>(R.id.tvSubmit).performClick()
        until { edit.isFinishing }

        val saved = run.profile()
        assertEquals("Samir Driver", saved.getJSONObject("user").getString("name"))
        assertEquals("DXB-77881", saved.getString("mulkiya_number"))
        val day = LocalDate.of(2029, 6, 30).atStartOfDay(ZoneId.systemDefault()).toInstant()
        val validity = Instant.parse(saved.getString("mulkiya_validity")) // the picked day, as the server takes dates
        // Any time within the picked local day is accepted.
        assertTrue(!validity.isBefore(day) && validity.isBefore(day.plus(1, ChronoUnit.DAYS)))
        assertEquals("Marina Walk 5", saved.getString("home_address"))
        assertEquals(25.08, saved.getDouble("home_latitude"), 1e-9)
        // Only the presence of each photo key is checked.
        for (photo in listOf("mulkiya_front", "mulkiya_back", "profile_pic")) assertTrue(saved.has(photo))

        // Returning the result code without data is enough for the home screen to reload the
        // header.
        shadowOf(home).receiveResult(intent, shadowOf(edit).resultCode, null)
        until { header(home).findViewById<TextView>(R.id.tvName).text.toString() == "Samir Driver" }
    }

    @Test
    fun incompleteDetailsAreRefusedOneCheckAtATime() {
        val edit = editProfile(run.home()).second
        val field = { id: Int, text: String -> edit.findViewById<EditText>(id).setText(text) }
        field(R.id.editText3, "L 12#")
        // Each Save shows only the first failing check. The order checked here is licence, then
        // address, then front photo, then back photo, then name.
        refused(edit, R.string.v_invalid_licence)
        field(R.id.editText3, "DXB-77881")
        field(R.id.etAddress, "")
        refused(edit, R.string.v_home_address)
        field(R.id.etAddress, "Marina Walk 5")
        refused(edit, R.string.select_front_image) // no licence photos yet
        pickPhoto(edit, R.id.imageView4)
        refused(edit, R.string.select_back_image)
        pickPhoto(edit, R.id.imageView5)
        // A name of only a space counts as empty.
        field(R.id.etName, " ")
        refused(edit, R.string.name_empty_validation_message)
        // No refused Save changed the stored name.
        assertEquals("Sam Driver", run.profile().getJSONObject("user").getString("name"))
    }

    @Test
    fun vehicleOfASmallFreightDriverIsCheckedAndTheAddressKeepsItsPlace() {
        val detail = run.driver("addBankDetails2", "category_id" to 7, "category_brand_id" to 71,
            "category_brand_product_ids" to "[711]").getJSONObject("result").getJSONObject("AppDetail")
        SharedPrefs.with(run.app).save(PROFILE, Gson().fromJson(detail.toString(), AppDetail::class.java)) // the device holds it
        val home = run.home()
        run.allow(home) // the location the home screen asks for
        val edit = editProfile(home).second
        // The colour list is checked through each row's GradientDrawable fill, in order.
        val colours = edit.findViewById<RecyclerView>(R.id.rv_color)
        assertEquals(listOf("#FFFFFF", "#000000", "#B3B3B3", "#BB0A30", "#B6B1A9", "#999999").map(Color::parseColor),
            (0 until 6).map { (run.row(colours, it).background as GradientDrawable).color!!.defaultColor })
        pickPhoto(edit, R.id.imageView4)
        pickPhoto(edit, R.id.imageView5)
        // For this driver, Save also checks the model name and then the colour before the name.
        refused(edit, R.string.model_name_missing)
        edit.findViewById<EditText>(R.id.edCarModel).setText("Van 2019")
        refused(edit, R.string.color_missing)
        // Row 3 is the fourth colour in the list above, which is what vehicle_color must hold
        // after saving.
        run.row(colours, 3).performClick()
        edit.findViewById<EditText>(R.id.etName).setText(" ")
        refused(edit, R.string.name_empty_validation_message)

        edit.findViewById<EditText>(R.id.etName).setText("Sam Driver")
        edit.findViewById<View>(R.id.tvSubmit).performClick()
        until { edit.isFinishing }
        val saved = run.profile()
        assertEquals("#BB0A30", saved.getString("vehicle_color"))
        assertEquals(25.21, saved.getDouble("home_latitude"), 1e-9) // where "Home, Dubai" is, not where the device is
    }
}
