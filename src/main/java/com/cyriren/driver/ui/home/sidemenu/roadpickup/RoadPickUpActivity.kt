/*
 * Lets a driver start a road pickup booking and sends it through ConfirmBookingPresenter, which
 * answers through showLoader, onApiSuccess, apiFailure and handleApiError. On creation it reads
 * login and profile data from SharedPrefs. On a fresh start it also resets the shared booking
 * request, then fills its pickup coordinates and address by reverse geocoding
 * HomeActivity.currentLatLng. The phone path runs from the bottom sheet to
 * getDetailAndOpenLocationScreen, then PickupLocationActivity, then onActivityResult, which adds
 * the profile's category fields and the pickup-to-dropoff distance before the call. The no-phone
 * path fills the same fields in onClick and sends at once with distance 0.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.home.sidemenu.roadpickup.model.BookingRequest
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.RequestCode
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel

import java.util.Locale
import java.util.TimeZone

/**
 * Offers three road pickup paths: show the driver's QR code, enter the passenger's phone number,
 * or book with no phone number. Every path fills the shared static
 * PickupLocationActivity.serviceRequestModel, which starts empty each time this screen is opened,
 * so values from one path stay there until they are overwritten or the screen is opened again.
 */
class RoadPickUpActivity : AppCompatActivity(), View.OnClickListener, BottomSheetRoadPickPhone.DetailsListener, ConfirmBookingContract.View {


    /**
     * Created once with the activity and reused each time the phone row is tapped; its listener is
     * attached in openBottomsheetRoadPickup.
     */
    val bottomSheetRoadPickPhone: BottomSheetRoadPickPhone = BottomSheetRoadPickPhone()
    /**
     * Filled from intent extras and only passed on to PickupLocationActivity; they stay 0.0 when
     * the extras are absent, and they are separate from the pickup coordinates set by
     * fetchLocationAddress.
     */
    private var currentLatitude: Double = 0.0
    private var currentLongitude: Double = 0.0
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var loginData: LoginModel? = null
    private var profile: AppDetail? = null
    /**
     * Attached in onCreate, before any click can reach requestServiceApiCall.
     */
    private val presenter = ConfirmBookingPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_roadpckup)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        loginData = SharedPrefs.with(this).getObject(SERVICES, LoginModel::class.java)
        // When profile is null, both booking paths set category_id, category_brand_id and
        // category_brand_product_id to null.
        profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        setListeners()
        getIntentData()
        // The reset happens only on a fresh start, so after recreation such as a rotation the
        // static request keeps what was already gathered.
        if (savedInstanceState == null) PickupLocationActivity.serviceRequestModel = BookingRequest()
        // Without a current position from HomeActivity, the pickup is set to 0.0, 0.0.
        fetchLocationAddress(
            HomeActivity.currentLatLng?.latitude ?: 0.0,
            HomeActivity.currentLatLng?.longitude ?: 0.0
        )
    }

    /**
     * Pickup coordinates are written before geocoding, so they are kept even when geocoding throws
     * or finds nothing. The method returns true only when at least one address came back.
     */
    private fun fetchLocationAddress(lat: Double, long: Double): Boolean {

        try {
            PickupLocationActivity.serviceRequestModel.pickup_latitude = lat
            PickupLocationActivity.serviceRequestModel.pickup_longitude = long

            val geocoder = Geocoder(this, Locale.getDefault())
            // Asks for at most one result. A null result fails the !! check and throws, and like
            // any geocoder exception it lands in the catch, which returns false.
            val addresses: List<Address> = geocoder.getFromLocation(lat, long, 1)!!
            if (addresses.isEmpty()) {
                return false
            }

            // An empty first address line leaves any earlier pickup_address in place.
            if (!(addresses[0].getAddressLine(0)).isNullOrEmpty()) {
                PickupLocationActivity.serviceRequestModel.pickup_address =
                    addresses[0].getAddressLine(0)
            }
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Fetch Address Error : ", e.message.toString())
        }
        return false

    }


    private fun getIntentData() {
        if (intent != null) {
            // Missing extras give 0.0 for both values.
            currentLatitude = intent.getDoubleExtra("latitude", 0.0)
            currentLongitude = intent.getDoubleExtra("longitude", 0.0)
        }
    }

    private fun setListeners() {
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llScanQr).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPhoneNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWithoutPhoneNo).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            com.movedriver.R.id.img_back -> {
                onBackPressed()
            }
            com.movedriver.R.id.llScanQr -> {
                startActivity(
                    Intent(this, RoadPickUpScanActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            com.movedriver.R.id.llPhoneNo -> {
                openBottomsheetRoadPickup()
            }
            com.movedriver.R.id.llWithoutPhoneNo -> {
                //when booking without phone no api hits
                PickupLocationActivity.serviceRequestModel.name = ""
                PickupLocationActivity.serviceRequestModel.phone_code = ""
                PickupLocationActivity.serviceRequestModel.phone_number = ""
                PickupLocationActivity.serviceRequestModel.booking_type = "RoadPickupSkipQR"
                PickupLocationActivity.serviceRequestModel.category_id = profile?.category_id
                PickupLocationActivity.serviceRequestModel.category_brand_id =
                    profile?.category_brand_id
                PickupLocationActivity.serviceRequestModel.product_quantity = 1
                PickupLocationActivity.serviceRequestModel.future = "0"
                PickupLocationActivity.serviceRequestModel.payment_type = "Cash"
                PickupLocationActivity.serviceRequestModel.timezone = TimeZone.getDefault().id
                PickupLocationActivity.serviceRequestModel.order_distance = 0f
                // The first driver product is used. A null or empty list gives null.
                PickupLocationActivity.serviceRequestModel.category_brand_product_id =
                    profile?.user_driver_detail_products?.firstOrNull()?.category_brand_product_id
                // The outcome comes back through onApiSuccess, apiFailure or handleApiError, with
                // showLoader toggling the progress dialog.
                presenter.requestServiceApiCall(
                    PickupLocationActivity.serviceRequestModel
                )
            }
        }
    }


    /**
     * Called by the bottom sheet. The passenger details are stored in the shared request before
     * PickupLocationActivity opens, so the request sent later in onActivityResult carries them.
     * The sheet is dismissed only after the new screen has been started.
     */
    override fun getDetailAndOpenLocationScreen(userName: String, phoneNumber: String, countryCode: String) {
        PickupLocationActivity.serviceRequestModel.name = userName
        PickupLocationActivity.serviceRequestModel.phone_code = countryCode
        PickupLocationActivity.serviceRequestModel.phone_number = phoneNumber
        PickupLocationActivity.serviceRequestModel.booking_type = "RoadPickupPhone"
        startActivityForResult(
            Intent(this, PickupLocationActivity::class.java)
                .putExtra(Constants.LATITUDE, currentLatitude)
                .putExtra(Constants.LONGITUDE, currentLongitude), RequestCode.OPENPICKUPLOCATION
        )
        bottomSheetRoadPickPhone.dismiss()
    }

    override fun onApiSuccess(response: OrderNew?) {
        // The screen closes on any success callback, including a null response.
        finish()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        // Both error snackbars are anchored to the phone row.
        findViewById<LinearLayout>(R.id.llPhoneNo).showSnack(getString(R.string.sww_error))
    }

    override fun handleApiError(code: Int?, errorBody: String?) {
        // A null errorBody is shown as the text "null".
        findViewById<LinearLayout>(R.id.llPhoneNo).showSnack(errorBody.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The distance is computed for every result, including cancelled ones and other request
        // codes. Coordinates that were never set count as 0.0, so a missing dropoff measures the
        // distance from the pickup to 0.0, 0.0.
        val totalDistance_km: Double = MapUtils.getLocationDistance(
            PickupLocationActivity.serviceRequestModel.pickup_latitude ?: 0.0,
            PickupLocationActivity.serviceRequestModel.pickup_longitude ?: 0.0,
            PickupLocationActivity.serviceRequestModel.dropoff_latitude ?: 0.0,
            PickupLocationActivity.serviceRequestModel.dropoff_longitude ?: 0.0
        )
        // Only a successful return from PickupLocationActivity sends the booking; a cancel leaves
        // the request as it is and sends nothing.
        if (requestCode == RequestCode.OPENPICKUPLOCATION && resultCode == RESULT_OK) {
            PickupLocationActivity.serviceRequestModel.category_id = profile?.category_id
            PickupLocationActivity.serviceRequestModel.category_brand_id =
                profile?.category_brand_id
            PickupLocationActivity.serviceRequestModel.product_quantity = 1
            PickupLocationActivity.serviceRequestModel.future = "0"
            PickupLocationActivity.serviceRequestModel.payment_type = "Cash"
            PickupLocationActivity.serviceRequestModel.timezone = TimeZone.getDefault().id
            // The Double from MapUtils.getLocationDistance is narrowed to Float for the request.
            PickupLocationActivity.serviceRequestModel.order_distance = totalDistance_km.toFloat()
            PickupLocationActivity.serviceRequestModel.category_brand_product_id =
                profile?.user_driver_detail_products?.firstOrNull()?.category_brand_product_id
            presenter.requestServiceApiCall(
                PickupLocationActivity.serviceRequestModel
            )
        }
    }


    private fun openBottomsheetRoadPickup() {
        // The listener must be set before showing, so that getDetailAndOpenLocationScreen reaches
        // this activity.
        bottomSheetRoadPickPhone.setListener(this)
        // The tag identifies this sheet in the fragment manager.
        bottomSheetRoadPickPhone.show(supportFragmentManager, "pickup")
    }


}
