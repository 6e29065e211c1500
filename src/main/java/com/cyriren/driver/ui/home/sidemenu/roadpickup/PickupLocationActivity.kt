/*
 * Lets the driver set a pickup, a drop-off and up to four stops, each chosen in the Places
 * autocomplete screen, in one of two modes picked by the launching intent. Without the "addStops"
 * extra, pickup starts as the reverse-geocoded device position, and the chosen points are written
 * into the shared serviceRequestModel before the screen closes with RESULT_OK. With "addStops",
 * pickup and drop-off come locked from the passed order and its existing stops are shown locked.
 * New stops then collect in ongoingRideStops, which Done sends as JSON through the presenter. Each
 * tap on a field or stop row sets a flag before the picker opens, and onActivityResult reads that
 * flag to decide where the returned place goes. Stop rows are numbered by priority 1 to 4, and
 * per-row visible and added flags keep the add and remove buttons in step with the views.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.roadpickup.model.BookingRequest
import com.cyriren.driver.utils.MyAnimationUtils
import com.cyriren.driver.webservices.models.StopsModel
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import kotlinx.android.synthetic.main.activity_pickuplocation.*
import java.util.Locale

/**
 * Every clickable view is handled by this activity's onClick. The ConfirmBookingContract.View
 * callbacks below receive the outcome of the stops request.
 */
class PickupLocationActivity : AppCompatActivity(), View.OnClickListener, ConfirmBookingContract.View {
    /**
     * Pickup (p) and drop-off (d) coordinates, which setRequest copies into serviceRequestModel;
     * 0.0 stays in place for any point not yet chosen or returned without a location.
     */
    private var pLat = 0.0
    private var pLng = 0.0
    private var dLng = 0.0
    private var dLat = 0.0
    /**
     * Device position passed in by the launcher; read only when the screen opens without
     * "addStops".
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    /**
     * Attached in onCreate, before any request can be made through it.
     */
    private val presenter = ConfirmBookingPresenter()
    private var TAG = "SetupLocationFragment"
    /**
     * Set by the pickup and drop-off clicks just before the picker opens; onActivityResult reads
     * it to pick which of the two fields the chosen place fills.
     */
    private var isPickupAddress = false

    /**
     * Copied by setRequest along with the coordinates; each stays empty until reverse geocoding or
     * the picker sets it.
     */
    private var pAddress = ""
    private var dAddress = ""
    /**
     * Filled by fetchLocationAddress from the geocoder result, with locality preferred over admin
     * area.
     */
    private var cityName = ""
    private var country = ""
    /**
     * After a stop row is tapped, only that row's flag is true, because each row's click clears
     * the other three; onActivityResult uses it to route the picked place to that row.
     */
    private var isSecondStopClicked = false
    private var isFirstStopClicked = false
    private var isThirdStopClicked = false
    private var isForthStopClicked = false
    /**
     * Order passed with "addStops"; its order_id is the target of the stops request.
     */
    private var orderDetail: OrderNew? = null
    /**
     * Set once a row's pick has been stored in serviceRequestModel in the normal mode; the first
     * and second remove buttons check it before deleting that priority from the shared list.
     */
    private var isFirstStopAdded = false
    private var isSecondStopAdded = false
    private var isThirdStopAdded = false
    private var isForthStopAdded = false

    /**
     * Which stop rows are on screen. ivAddLocation reveals the first false row in order 1 to 4,
     * and a remove button hides rlMakeChanges only when the other three are false.
     */
    private var isFirstStopVisible = false
    private var isSecondStopVisible = false
    private var isThirdStopVisible = false
    private var isForthStopVisible = false

    /**
     * Stops to send for an ongoing order: loaded stops whose added_with_ride is 0 plus each newly
     * picked one, each tagged with its row priority. Done serialises the whole list with Gson.
     */
    private var ongoingRideStops = ArrayList<StopsModel>()

    companion object {
        // This lives in the companion object, so it outlives the activity and is shared by every
        // instance. Pickup and drop-off written here stay in place after finish() and are seen by
        // the next opening of the screen; RoadPickUpActivity starts it empty for each road pickup.
        var serviceRequestModel = BookingRequest()
    }

    /**
     * Runs after the stops request succeeds. finish() only schedules teardown, so the "SAVE_STOPS"
     * value saved after it is still written.
     */
    override fun onApiSuccess(response: OrderNew?) {
        finish()
        SharedPrefs.with(this).save("SAVE_STOPS", "SAVE_STOPS")
    }

    override fun showLoader(isLoading: Boolean) {
    }

    /**
     * Shows one fixed toast, because no details of the failure reach this method.
     */
    override fun apiFailure() {
        Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show()

    }

    /**
     * Appends the error text to the toast; by Kotlin string concatenation a null error shows as
     * the text null.
     */
    override fun handleApiError(code: Int?, error: String?) {
        Toast.makeText(this, "ERROR" + error, Toast.LENGTH_LONG).show()


    }

    /**
     * The layout must be set before setListeners and getIntentData, since both reach views through
     * the synthetic layout properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickuplocation)
        presenter.attachView(this)
        setListeners()
        getIntentData()
    }

    /**
     * Chooses the mode from the "addStops" extra. In that mode the "order" extra is cast to
     * OrderNew, so it has to be present, and the `!!` on both addresses and on rideStops throw
     * when those are null.
     */
    private fun getIntentData() {
        if (intent != null) {
            if (intent.hasExtra("addStops")) {
                orderDetail = intent.getParcelableExtra<Parcelable>("order") as OrderNew
                pLat = orderDetail?.pickup_latitude ?: 0.0
                pLng = orderDetail?.pickup_longitude ?: 0.0
                pAddress = orderDetail?.pickup_address!!
                tvStartedAt.text = pAddress
                // Pickup and drop-off are shown disabled, so an ongoing order's end points cannot
                // be reopened in the picker.
                tvStartedAt.isEnabled = false
                dLat = orderDetail?.dropoff_latitude ?: 0.0
                dLng = orderDetail?.dropoff_longitude ?: 0.0
                dAddress = orderDetail?.dropoff_address!!
                tvCompleteAt.text = dAddress
                tvCompleteAt.isEnabled = false

                // Rebuilt from the order on each load so no loaded stop is queued twice.
                ongoingRideStops.clear()
                if (orderDetail?.rideStops?.size!! > 0)
                    for (ii in 0 until orderDetail?.rideStops!!.size) {
                        // A stop without an address is queued with the text "0".
                        val value: String = orderDetail?.rideStops?.get(ii)?.address ?: "0"
                        // Each stop fills the row matching its priority, locked and without its
                        // remove button; a priority outside 1 to 4 matches no branch. Example:
                        // priorities 1 and 3 fill rows one and three and leave row two hidden, so
                        // the next add tap reveals row two.
                        when (orderDetail?.rideStops?.get(ii)?.priority) {
                            1 -> {
                                isFirstStopVisible = true
                                ivFirstStop.show()
                                ivFirstStopDot1.show()
                                ivFirstStopDot2.show()
                                ivRemoveFirstStop.hide()
                                rlMakeChanges.show()
                                tvFirstStop.isEnabled = false
                                MyAnimationUtils.animateShowHideView(rlLocation, tvFirstStop, true)
                                tvFirstStop.text = orderDetail?.rideStops?.get(ii)?.address
                                // Only stops whose added_with_ride is 0 are queued for resending;
                                // the others are shown but not sent.
                                if (orderDetail?.rideStops?.get(ii)?.added_with_ride == 0)
                                    ongoingRideStops.add(StopsModel(orderDetail?.rideStops?.get(ii)?.latitude, orderDetail?.rideStops?.get(ii)?.longitude, 1,value))
                            }
                            2 -> {
                                isSecondStopVisible = true
                                ivSecondStop.show()
                                ivSecondStopDot1.show()
                                ivSecondStopDot2.show()
                                ivRemoveSecondStop.hide()
                                rlMakeChanges.show()
                                tvSecondStop.isEnabled = false
                                MyAnimationUtils.animateShowHideView(rlLocation, tvSecondStop, true)
                                tvSecondStop.text = orderDetail?.rideStops?.get(ii)?.address
                                if (orderDetail?.rideStops?.get(ii)?.added_with_ride == 0)
                                    ongoingRideStops.add(StopsModel(orderDetail?.rideStops?.get(ii)?.latitude, orderDetail?.rideStops?.get(ii)?.longitude, 2,value))
                            }
                            3 -> {
                                isThirdStopVisible = true
                                ivthirdStop.show()
                                ivthirdStopDot1.show()
                                ivthirdStopDot2.show()
                                ivRemoveThirdStop.hide()
                                tvThirdStop.isEnabled = false
                                rlMakeChanges.show()
                                MyAnimationUtils.animateShowHideView(rlLocation, tvThirdStop, true)
                                tvThirdStop.text = orderDetail?.rideStops?.get(ii)?.address
                                if (orderDetail?.rideStops?.get(ii)?.added_with_ride == 0)
                                    ongoingRideStops.add(StopsModel(orderDetail?.rideStops?.get(ii)?.latitude, orderDetail?.rideStops?.get(ii)?.longitude, 3,value))
                            }
                            4 -> {
                                isForthStopVisible = true
                                ivforthStop.show()
                                ivforthStopDot1.show()
                                ivforthStopDot2.show()
                                ivRemoveForthStop.hide()
                                // A fourth stop fills every row, so adding is switched off and
                                // Done becomes invisible, leaving nothing to submit.
                                ivAddLocation.hide()
                                side_view.hide()
                                btnDone.invisible()
                                ivAddLocation.isEnabled = false
                                tvForthStop.isEnabled = false
                                rlMakeChanges.show()
                                MyAnimationUtils.animateShowHideView(rlLocation, tvForthStop, true)
                                tvForthStop.text = orderDetail?.rideStops?.get(ii)?.address
                                if (orderDetail?.rideStops?.get(ii)?.added_with_ride == 0)
                                    ongoingRideStops.add(StopsModel(orderDetail?.rideStops?.get(ii)?.latitude, orderDetail?.rideStops?.get(ii)?.longitude, 4,value))
                            }
                        }
                    }
            } else {
                // Stops picked on an earlier opening of this screen are not shown, so they go.
                serviceRequestModel.stops.clear()
                // Missing extras default to 0.0, and that point is still passed to the geocoder.
                currentLatitude = intent.getDoubleExtra(Constants.LATITUDE, 0.0)
                currentLongitude = intent.getDoubleExtra(Constants.LONGITUDE, 0.0)
                pLat = currentLatitude
                pLng = currentLongitude
                // Fills the pickup field and stores it in the shared request before the driver
                // taps anything.
                fetchLocationAddress(pLat, pLng)
            }
        }
    }

    private fun setListeners() {
        img_back.setOnClickListener(this)
        tvStartedAt.setOnClickListener(this)
        tvCompleteAt.setOnClickListener(this)
        btnDone.setOnClickListener(this)
        tvFirstStop.setOnClickListener(this)
        tvSecondStop.setOnClickListener(this)
        tvThirdStop.setOnClickListener(this)
        tvForthStop.setOnClickListener(this)
        ivRemoveFirstStop.setOnClickListener(this)
        ivRemoveSecondStop.setOnClickListener(this)
        ivRemoveThirdStop.setOnClickListener(this)
        ivRemoveForthStop.setOnClickListener(this)
        ivAddLocation.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                onBackPressed()
            }
            // Pickup and drop-off share one request code; the flag set here tells the result
            // handler which side to fill.
            R.id.tvStartedAt -> {
                isPickupAddress = true
                openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE)
            }
            R.id.tvCompleteAt -> {
                isPickupAddress = false
                openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE)
            }
            // In "addStops" mode nothing is sent while offline or when order_id is null, and no
            // message is shown. Otherwise the id is converted to Int, the queued stops go out as
            // JSON, and the screen closes only on success.
            R.id.btnDone -> {
                if (intent != null) {
                    if (intent.hasExtra("addStops")) {
                        if (CheckNetworkConnection.isOnline(this)) {
                            orderDetail?.order_id?.let {
                                presenter.requestStopsServiceApiCall(it.toInt(), Gson().toJson(ongoingRideStops))
                            }
                        }
                    } else {
                        // This mode requires only a pickup; an unset drop-off goes out as an empty
                        // address with 0.0 coordinates. setRequest runs again here so that picker
                        // changes made after the geocoding are in the shared model before the
                        // caller gets RESULT_OK.
                        if (tvStartedAt.text.toString().trim().isNotEmpty()) {
                            setRequest()
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            tvStartedAt.showSnack(getString(R.string.unableToFetchLocation))
                        }
                    }
                }
            }

            // Reveals the lowest-numbered hidden row and leaves the shown rows as they are, so
            // removing row two and tapping again brings back row two.
            R.id.ivAddLocation -> {
                if (!isFirstStopVisible) {
                    isFirstStopVisible = true
                    ivFirstStop.show()
                    ivFirstStopDot1.show()
                    ivFirstStopDot2.show()
                    ivRemoveFirstStop.show()
                    rlMakeChanges.show()
                    MyAnimationUtils.animateShowHideView(rlLocation, tvFirstStop, true)
                } else if (!isSecondStopVisible) {
                    isSecondStopVisible = true
                    ivSecondStop.show()
                    ivSecondStopDot1.show()
                    ivSecondStopDot2.show()
                    ivRemoveSecondStop.show()
                    // Without an "order" extra, showing the second row disables the add button,
                    // which caps that mode at two stops; with the extra, rows three and four stay
                    // reachable.
                    if (!intent.hasExtra("order")) {

                        ivAddLocation.invisible()
                        side_view.invisible()
                        ivAddLocation.isEnabled = false
                    }
                    rlMakeChanges.show()
                    MyAnimationUtils.animateShowHideView(rlLocation, tvSecondStop, true)
                } else if (!isThirdStopVisible) {
                    isThirdStopVisible = true
                    ivthirdStop.show()
                    ivthirdStopDot1.show()
                    ivthirdStopDot2.show()
                    ivRemoveThirdStop.show()
                    rlMakeChanges.show()
                    MyAnimationUtils.animateShowHideView(rlLocation, tvThirdStop, true)
                } else {
                    isForthStopVisible = true
                    ivforthStop.show()
                    ivforthStopDot1.show()
                    ivforthStopDot2.show()
                    ivRemoveForthStop.show()
                    ivAddLocation.invisible()
                    side_view.invisible()
                    ivAddLocation.isEnabled = false
                    rlMakeChanges.show()
                    MyAnimationUtils.animateShowHideView(rlLocation, tvForthStop, true)
                }
            }

            // All four stop rows share one request code; the flags set here decide which row the
            // result fills.
            R.id.tvFirstStop -> {
                isFirstStopClicked = true
                isSecondStopClicked = false
                isThirdStopClicked = false
                isForthStopClicked = false
                openPlacePickerIntent(Constants.ADD_STOPS_REQUEST_CODE)
            }
            R.id.tvSecondStop -> {
                isFirstStopClicked = false
                isSecondStopClicked = true
                isThirdStopClicked = false
                isForthStopClicked = false
                openPlacePickerIntent(Constants.ADD_STOPS_REQUEST_CODE)
            }
            R.id.tvThirdStop -> {
                isSecondStopClicked = false
                isFirstStopClicked = false
                isThirdStopClicked = true
                isForthStopClicked = false
                openPlacePickerIntent(Constants.ADD_STOPS_REQUEST_CODE)
            }
            R.id.tvForthStop -> {
                isSecondStopClicked = false
                isFirstStopClicked = false
                isThirdStopClicked = false
                isForthStopClicked = true
                openPlacePickerIntent(Constants.ADD_STOPS_REQUEST_CODE)
            }
            // The row is hidden and the add button returns, however many rows remain, since at
            // least one slot is now free.
            R.id.ivRemoveFirstStop -> {
                isFirstStopVisible = false
                // Stored stops with priority 1 are dropped from the shared request once this row
                // has added one. The row is hidden in either case.
                if (isFirstStopAdded) {
                    // walk backwards so removing an entry does not shift the ones still to check
                    for (i in serviceRequestModel.stops!!.size - 1 downTo 0)
                        if (serviceRequestModel.stops!!.get(i).priority == 1)
                            serviceRequestModel.stops?.removeAt(i)
                    isFirstStopClicked = false
                    isFirstStopAdded = false
                }
                ivFirstStop.hide()
                ivFirstStopDot1.hide()
                ivFirstStopDot2.hide()
                ivRemoveFirstStop.hide()
                ivAddLocation.show()
                side_view.show()
                ivAddLocation.isEnabled = true
                MyAnimationUtils.animateShowHideView(rlLocation, tvFirstStop, false)
                // The stops panel stays while any other row is still visible.
                if (!isSecondStopVisible && !isThirdStopVisible && !isForthStopVisible) {
                    rlMakeChanges.hide()
                }
            }
            R.id.ivRemoveSecondStop -> {
                isSecondStopVisible = false
                // Stored priority 2 stops go only if this row had stored one.
                if (isSecondStopAdded) {
                    for (i in serviceRequestModel.stops!!.size - 1 downTo 0)
                        if (serviceRequestModel.stops!!.get(i).priority == 2)
                            serviceRequestModel.stops?.removeAt(i)
                    isSecondStopClicked = false
                    isSecondStopAdded = false
                }
                ivSecondStop.hide()
                ivSecondStopDot1.hide()
                ivSecondStopDot2.hide()
                ivRemoveSecondStop.hide()
                ivAddLocation.show()
                side_view.show()
                ivAddLocation.isEnabled = true
                MyAnimationUtils.animateShowHideView(rlLocation, tvSecondStop, false)
                if (!isFirstStopVisible && !isThirdStopVisible && !isForthStopVisible) {
                    rlMakeChanges.hide()
                }
            }
            R.id.ivRemoveThirdStop -> {
                isThirdStopVisible = false
                // This row deletes stored priority 3 stops when its clicked flag is set, then
                // clears both its clicked and added flags.
                if (isThirdStopClicked) {
                    for (i in serviceRequestModel.stops!!.size - 1 downTo 0)
                        if (serviceRequestModel.stops!!.get(i).priority == 3)
                            serviceRequestModel.stops?.removeAt(i)
                    isThirdStopClicked = false
                    isThirdStopAdded = false
                }
                ivthirdStop.hide()
                ivthirdStopDot1.hide()
                ivthirdStopDot2.hide()
                ivRemoveThirdStop.hide()
                ivAddLocation.show()
                side_view.show()
                ivAddLocation.isEnabled = true
                MyAnimationUtils.animateShowHideView(rlLocation, tvThirdStop, false)
                if (!isFirstStopVisible && !isSecondStopVisible && !isForthStopVisible) {
                    rlMakeChanges.hide()
                }
            }
            R.id.ivRemoveForthStop -> {
                isForthStopVisible = false
                // Same as the third row, keyed on the fourth row's clicked flag and priority 4.
                if (isForthStopClicked) {
                    for (i in serviceRequestModel.stops!!.size - 1 downTo 0)
                        if (serviceRequestModel.stops!!.get(i).priority == 4)
                            serviceRequestModel.stops?.removeAt(i)
                    isForthStopClicked = false
                    isForthStopAdded = false
                }
                ivforthStop.hide()
                ivforthStopDot1.hide()
                ivforthStopDot2.hide()
                ivRemoveForthStop.hide()
                ivAddLocation.show()
                side_view.show()
                ivAddLocation.isEnabled = true
                MyAnimationUtils.animateShowHideView(rlLocation, tvForthStop, false)
                if (!isFirstStopVisible && !isSecondStopVisible && !isThirdStopVisible) {
                    rlMakeChanges.hide()
                }
            }
        }
    }

    /**
     * Member extensions, callable where this activity is the receiver, as in every handler here.
     */
    fun View.show() {
        visibility = View.VISIBLE
    }

    /**
     * GONE takes the view out of the layout, so the views below move up.
     */
    fun View.hide() {
        visibility = View.GONE
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    fun View.invisible() {
        visibility = View.INVISIBLE
    }


    /**
     * Copies only pickup and drop-off. Stops reach serviceRequestModel directly in
     * onActivityResult and the remove handlers, so calling this again never touches them.
     */
    private fun setRequest() {
        serviceRequestModel.pickup_address = pAddress
        serviceRequestModel.pickup_latitude = pLat
        serviceRequestModel.pickup_longitude = pLng
        serviceRequestModel.dropoff_address = dAddress
        serviceRequestModel.dropoff_latitude = dLat
        serviceRequestModel.dropoff_longitude = dLng
    }

    /**
     * Reverse-geocodes to at most one result and takes its first address line, country and city,
     * each only when non-empty, so an empty value keeps the earlier one. Returns false when
     * nothing is found or the geocoder throws, leaving the pickup field unchanged.
     */
    private fun fetchLocationAddress(lat: Double, lng: Double): Boolean {
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses = geocoder.getFromLocation(lat, lng, 1)
            if (addresses.isEmpty()) {
                return false
            } else {
                if (!addresses[0].getAddressLine(0).isNullOrEmpty()) {
                    pAddress = addresses[0].getAddressLine(0) ?: ""
                }
                if (!addresses[0].countryName.isNullOrEmpty()) {
                    country = addresses[0].countryName ?: ""
                }
                // City falls back to the admin area when locality is empty; if both are empty, the
                // earlier city stays.
                if (!addresses[0].locality.isNullOrEmpty()) {
                    cityName = addresses[0].locality ?: ""
                } else if (!addresses[0].adminArea.isNullOrEmpty()) {
                    cityName = addresses[0].adminArea ?: ""
                }
                Log.e("address : ", pAddress + " " + cityName)
                tvStartedAt.text = pAddress
                setRequest()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Opens the full-screen Places autocomplete for id, name, coordinates and address, limited to
     * the country code saved in SharedPrefs. Any failure to build or start the intent is only
     * logged, so the tap simply does nothing.
     */
    private fun openPlacePickerIntent(requestCode: Int) {
        try {
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
            val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN,
                    fields
            ).setCountry(SharedPrefs.with(this).getString(Constants.COUNTRY_CODE, ""))
                    .build(this)
            startActivityForResult(intent, requestCode)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e(TAG, "Exception : " + e.message)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e(TAG, "Exception : " + e.message)
        } catch (e: Exception) {
            Log.e(TAG, "Exception : " + e.message)
        }
    }
    /**
     * For both request codes, cancel shows a toast and an error result logs its status, so only
     * RESULT_OK changes state. A null data intent is replaced with an empty one before the place
     * or status is read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.PLACEAUTOCOMPLETE_REQUESTCODE) {
            when (resultCode) {
                RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(data ?: Intent())
                    val placeAddress = place.address ?: ""
                    val latLng: LatLng? = place.latLng
                    Log.e(TAG, "Place Lat : ${latLng?.latitude} Place Lon : ${latLng?.longitude}")
                    // A place without coordinates is stored as 0.0, 0.0 together with its address.
                    if (isPickupAddress) {
                        pLat = latLng?.latitude ?: 0.0
                        pLng = latLng?.longitude ?: 0.0
                        pAddress = placeAddress
                        tvStartedAt.text = placeAddress

                    } else {
                        dLat = latLng?.latitude ?: 0.0
                        dLng = latLng?.longitude ?: 0.0
                        dAddress = placeAddress
                        tvCompleteAt.text = placeAddress
                    }
                    Log.e(TAG, "Place: ${place.address}, ${place.latLng}")

                }
                RESULT_CANCELED -> {
                    Toast.makeText(this, getString(R.string.canceled), Toast.LENGTH_SHORT).show()
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status = Autocomplete.getStatusFromIntent(data ?: Intent())
                    Log.e(TAG, "${status.statusMessage}")
                }
            }
        } else if (requestCode == Constants.ADD_STOPS_REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(data ?: Intent())
                    val placeAddress = place.address ?: ""
                    val placeLatLng: LatLng? = place.latLng
                    Log.e(TAG, "Place Lat : ${placeLatLng?.latitude} Place Lon : ${placeLatLng?.longitude}")

                    // In "addStops" mode the pick is queued and the row locked with its remove
                    // button hidden. In the normal mode the row stays editable and marks itself
                    // added.
                    if (isFirstStopClicked) {
                        // The row shows place.address as returned, while the stored stop uses the
                        // empty-string fallback.
                        tvFirstStop.text = place.address
                        if (intent.hasExtra("addStops")) {
                            tvFirstStop.isEnabled = false
                            ivRemoveFirstStop.hide()
                            // Example: picking a place for row one on an ongoing order appends
                            // StopsModel(lat, lng, 1, address) after any stops loaded from the
                            // order.
                            ongoingRideStops.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,1, placeAddress))
                        }
                        else {
                            // A new pick for this row replaces the one stored before.
                            serviceRequestModel.stops.removeAll { it.priority == 1 }
                            serviceRequestModel.stops?.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,1, placeAddress))
                            isFirstStopAdded = true
                        }
                    }
                    // Mirrors the first row, with priority 2 and the second row's views and flags.
                    if (isSecondStopClicked) {
                        tvSecondStop.text = place.address
                        if (intent.hasExtra("addStops")) {
                            tvSecondStop.isEnabled = false
                            ivRemoveSecondStop.hide()
                            ongoingRideStops.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,2, placeAddress))
                        }
                        else {
                            serviceRequestModel.stops.removeAll { it.priority == 2 }
                            serviceRequestModel.stops?.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,2, placeAddress))
                            isSecondStopAdded = true
                        }
                    }
                    // Third and fourth stops are queued in ongoingRideStops in every mode and
                    // locked once picked. Only the "addStops" branch of btnDone sends that list.
                    if (isThirdStopClicked) {
                        ivRemoveThirdStop.hide()
                        tvThirdStop.isEnabled = false
                        ongoingRideStops.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,3, placeAddress))
                        tvThirdStop.text = place.address
                    }
                    if (isForthStopClicked) {
                        ivRemoveForthStop.hide()
                        tvForthStop.isEnabled = false
                        ongoingRideStops.add(StopsModel(placeLatLng?.latitude, placeLatLng?.longitude,4, placeAddress))
                        tvForthStop.text = place.address
                    }
                }
                RESULT_CANCELED -> {
                    Toast.makeText(this, getString(R.string.canceled), Toast.LENGTH_SHORT).show()
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status = Autocomplete.getStatusFromIntent(data ?: Intent())
                    Log.e(TAG, "${status.statusMessage}")
                }
            }
        }
    }
}
