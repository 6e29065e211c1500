package com.cyriren.driver

import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.cyriren.driver.Driving.app
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsFragment
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PRODUCTS
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.driver.webservices.models.BankDetailsResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Choose the service, brand and products: reached from the OTP screen by an approved driver without a category. */
@RunWith(RobolectricTestRunner::class)
class ServiceChoiceTest {

    @get:Rule
    val server = TestServer.Running()

    @Test
    fun chosenProductsAreSavedAndHomeOpens() {
        // No category is posted for this phone, unlike TestServer.signedUpDriver, and that is the
        // condition that opens the service choice.
        val phone = "505555555"
        val token = TestServer.post("driver/sendOtp", "phone_code" to "+971", "phone_number" to phone)
            .getJSONObject("result").getString("access_token")
        TestServer.post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = token)
        TestServer.post("driver/addMulkiyanDetails", "mulkiya_number" to "L-1", "home_address" to "Home", token = token)
        TestServer.post("driver/addSecondStepDetails", "vehicle_registration_number" to "D 1", token = token)
        TestServer.post("driver/addFinalStepDetails", "name" to "Sam Driver", token = token)
        TestServer.post("admin/approveDriver", "phone_number" to phone)

        val signup = Driving.signIn(phone)
        Driving.verify(signup, StubServer.lastOtp)
        Driving.until("the service choice") { signup.isFinishing }
        val choice = Driving.next(AddBankDetailsFragment::class.java)
        val services = choice.findViewById<Spinner>(R.id.spinner)
        // Spinner positions are 0 Gas, 1 Mineral water, 2 Water tanker and 3 Freight. The
        // setSelection calls below rely on this order.
        assertEquals(listOf("Gas", "Mineral water", "Water tanker", "Freight"),
            List(services.count) { services.adapter.getItem(it).toString() })

        choice.findViewById<View>(R.id.btn_continue).performClick()
        // Pressing continue before any product has been picked is refused with select_category.
        assertEquals(app.getString(R.string.select_category), Driving.snack(choice))

        // a service with no brands yet, then one whose brand has no products yet: gas's products go
        val products = choice.findViewById<Spinner>(R.id.spinner3)
        // Waits for the dialog shown while gas's products load to close, so it cannot be mistaken
        // for the products dialog.
        Driving.until("the gas products") { ShadowDialog.getLatestDialog()?.isShowing != true }
        services.setSelection(2)
        ShadowLooper.idleMainLooper()
        services.setSelection(1)
        Driving.until("the products") { ShadowDialog.getLatestDialog()?.isShowing != true }
        products.performClick()
        // An empty list proves the products picker no longer offers gas's products once the
        // service has changed.
        assertEquals(0, (ShadowDialog.getLatestDialog() as AlertDialog).listView.count)
        ShadowDialog.getLatestDialog().dismiss()

        services.setSelection(3) // freight: its first brand's products come from the server
        // Freight's products count as loaded only when there is exactly one item and no dialog is
        // left showing.
        Driving.until("the products") { products.count == 1 && ShadowDialog.getLatestDialog()?.isShowing != true }
        products.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            // Ticks the single product and confirms it with the dialog's positive button.
            listView.performItemClick(null, 0, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        assertEquals("Pickup 1 ton", products.selectedItem.toString())
        choice.findViewById<View>(R.id.btn_continue).performClick()
        Driving.until("the home screen") { choice.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val saved = SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java)
        // Ids are not spinner positions. Freight sits at position 3 but is category 4, its brand
        // is 41 and its product is 411.
        assertEquals(4, saved.category_id)
        assertEquals(411, SharedPrefs.with(app).getObject(PRODUCTS, BankDetailsResult::class.java).products!![0].category_brand_product_id)
        val server = Driving.serverProfile()
        assertEquals(4, server.getInt("category_id"))
        assertEquals(41, server.getInt("category_brand_id"))
        assertEquals(411, server.getJSONArray("user_driver_detail_products").getJSONObject(0).getInt("category_brand_product_id"))
    }
}
