/*
 * Collects one sign-up step: a number typed into edtDriverLicense, an expiry date, a home address
 * picked through Places autocomplete, and front and back images. It validates these and sends them
 * through AddMulkiyanDetailsPresenter. onViewCreated attaches the presenter, sets today as the
 * default date, wires the click listeners and stores the last known device location in pLat/pLng.
 * Each image tap records which side it is for, passes the camera and storage permission check, and
 * then opens a picker. onActivityResult sends every returned image or place into the matching
 * field. The presenter's callbacks then either show an approval-pending dialog or hand the next
 * account step to the host activity.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.ui.MultiSelectionSpinner
import com.cyriren.driver.ui.signup.HandleSignUpStepsListener
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PROFILE
import kotlinx.android.synthetic.main.fragment_add_first_step_details.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar

/**
 * PermissionsDispatcher reads this annotation to generate checkPermissionStatusWithPermissionCheck
 * and the two-argument onRequestPermissionsResult used below. The annotated methods must stay
 * non-private so that generated code can call them.
 */
@RuntimePermissions
class AddFirstStepDetailsFragment : Fragment(), AddMulkiyanDetailsContract.View,
    LocationProvider.OnAddressListener,MultiSelectionSpinner.OnMultipleItemsSelectedListener,
    DateUtils.OnDateSelectedListener {


    /**
     * Attached in onViewCreated and detached in onDestroyView, so presenter callbacks can only
     * reach this view between those two calls.
     */
    private val presenter = AddMulkiyanDetailsPresenter()
    /**
     * Cached root view: onCreateView inflates the layout only once, so a recreated view hierarchy
     * reuses the same View with its earlier entries.
     */
    private var viewFirstStep: View? = null

    private lateinit var dialogIndeterminate: DialogIndeterminate
    private lateinit var signUpStepsListener: HandleSignUpStepsListener

    /**
     * Coordinates sent with the request, first taken from the last known location and then
     * replaced by any picked place; 0.0 when unknown.
     */
    private var pLat: Double = 0.0
    private var pLng: Double = 0.0

    private lateinit var locationProvider: LocationProvider
    private var listProducts: ArrayList<Product> = ArrayList()
    /**
     * UTC-formatted expiry sent as mulkiya_validity; txtExpiryDate holds the display form, and
     * both are always set together.
     */
    private var date: String = ""
    private var brandProductIds: String = ""
    override fun selectedIndices(indices: MutableList<Int>?) {
    }

    /**
     * Rebuilds brandProductIds from scratch. Each selected name takes the id of the first product
     * with that name, and the ids are joined with commas. For example, names A and B with ids 3
     * and 7 give "3,7".
     */
    override fun selectedStrings(strings: MutableList<String>?) {

        brandProductIds = ""
        strings?.forEach {
            val productId = listProducts.firstOrNull { product ->
                product.name == it
            }?.category_brand_product_id
            brandProductIds = if (brandProductIds.isNotEmpty()){
                "$brandProductIds,$productId"
            } else{
                "$productId"
            }
        }
        if (strings != null &&strings.isEmpty()){
            brandProductIds = ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement HandleSignUpStepsListener; any other host makes this
        // cast throw ClassCastException.
        signUpStepsListener = activity as HandleSignUpStepsListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Reusing the cached view keeps typed text and chosen images when the fragment returns
        // from the back stack.
        if (viewFirstStep == null) {
            viewFirstStep = inflater.inflate(R.layout.fragment_add_first_step_details, container, false)
        }
        return viewFirstStep
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before setListeners, so no click can reach the presenter before it has a view.
        presenter.attachView(this)


        // Defaulting to now means an untouched date field still passes validation and sends the
        // current date.
        date =  DateUtils.getFormattedDateForUTC(Calendar.getInstance())
        txtExpiryDate.text = DateUtils.getFormattedTime(Calendar.getInstance())

        //initializing progress bar
        dialogIndeterminate = DialogIndeterminate(activity)

        setListeners()
        // The last known location may be null, in which case 0.0 is stored both in the fields and
        // under LATITUDE/LONGITUDE in SharedPrefs.
        locationProvider = LocationProvider.CurrentLocationBuilder(activity, this).build()
        locationProvider.getLastKnownLocation(OnSuccessListener<Location> { location ->
            pLat = location?.latitude ?: 0.0
            pLng = location?.longitude ?: 0.0
            SharedPrefs.with(activity).save(Constants.LATITUDE, location?.latitude ?: 0.0)
            SharedPrefs.with(activity).save(Constants.LONGITUDE, location?.longitude ?: 0.0)
        })

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Only the presenter link is dropped; viewFirstStep stays cached for the next
        // onCreateView.
        presenter.detachView()
    }

    /**
     * Opens full-screen Places autocomplete asking for id, name, lat/lng and address, limited to
     * the country code saved in prefs. The picked place comes back to onActivityResult under
     * requestCode. If the fragment is detached, activity!! throws, and the final catch logs that
     * exception like the Play Services ones.
     */
    private fun openPlacePickerIntent(requestCode: Int) {
        try {
            val mPlaceFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
            val autocompleteBuilder: Autocomplete.IntentBuilder = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,
                mPlaceFields
            )
                .setCountry(SharedPrefs.with(activity).getString(Constants.COUNTRY_CODE, ""))
            startActivityForResult(autocompleteBuilder.build(activity!!), requestCode)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("", "Exception : ${e.message}")
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("", "Exception : ${e.message}")
        } catch (e: Exception) {
            Log.e("", "Exception : ${e.message}")
        }
    }

    override fun getAddress(address: String, result: List<Address>) {
        TODO("not implemented")
    }

    /**
     * Uses synthetic view accessors, so it must run after the view exists, as it does from
     * onViewCreated.
     */
    private fun setListeners() {
        txtExpiryDate.setOnClickListener {
            // The dialog always opens at today rather than at the last chosen date; the choice
            // arrives in dateTimeSelected.
            DateUtils.openDateDialog(it.context, this@AddFirstStepDetailsFragment, false, Calendar.getInstance())
        }
        tv_home_address.setOnClickListener { openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE) }

        imgLicenseFront.setOnClickListener {
            // Setting isFrontPic before the permission check tells onActivityResult which slot the
            // returned image fills.
            isFrontPic = true
            checkPermissionStatusWithPermissionCheck()

        }
        imgLicenseBack.setOnClickListener {
            isFrontPic = false
            checkPermissionStatusWithPermissionCheck()

        }

        // Restores the placeholder, hides the close icon and empties the path, so checkValidations
        // again reports the front image as missing.
        imgCloseFrontLicense.setOnClickListener {
            imgLicenseFront.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_add_bg))
            imgCloseFrontLicense.visibility = View.GONE
            pathFrontImage = ""
        }

        imgCloseBackLicense.setOnClickListener {
            imgLicenseBack.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_add_bg))
            imgCloseBackLicense.visibility = View.GONE
            pathBackImage = ""
        }


    }


    /**
     * Absolute file paths of the chosen images; an empty string means no image is chosen.
     */
    private var pathFrontImage: String = ""
    private var pathBackImage: String = ""
    private var isFrontPic: Boolean = true

    private var categoryId: String = ""
    /**
     * Stores the picked place's address, while the request itself reads the text shown in
     * tv_home_address.
     */
    private var pAddress: String = ""
    /**
     * Checks the fields in a fixed order and shows a snackbar only for the first one that fails,
     * always anchored to edtDriverLicense. Only when all checks pass and the device is online does
     * it send the request; the presenter then answers through onApiSuccess, apiFailure or
     * handleApiError.
     */
    fun checkValidations() {

        when {
            edtDriverLicense.text.isNullOrEmpty() -> {
                edtDriverLicense.showSnack(getString(R.string.please_enter_driver_license))
            }
            txtExpiryDate.text.isNullOrEmpty() -> {
                edtDriverLicense.showSnack(getString(R.string.select_expiry_date))
            }
            tv_home_address.text.isNullOrEmpty() -> {
                edtDriverLicense.showSnack(getString(R.string.v_home_address))
            }
            pathFrontImage.isEmpty() -> {
                edtDriverLicense.showSnack(getString(R.string.select_front_image))
            }
            pathBackImage.isEmpty() -> {
                edtDriverLicense.showSnack(getString(R.string.select_back_image))
            }

            else -> {
                if (CheckNetworkConnection.isOnline(activity)) {
                    // The first six arguments are passed as null or empty, and the named arguments
                    // fill the rest. Coordinates travel as strings, so an unknown location is sent
                    // as "0.0".
                    presenter.addMulkiyanDetails(
                        RequestPersonalDetails(null, null, null, null, "", "",
                            mulkiya_validity = date,
                            pic0 = pathFrontImage,
                            pic1 = pathBackImage,
                            address = tv_home_address.text.toString(),
                            mulkiya_number = edtDriverLicense.text.toString().trim(),
                            latitude = pLat.toString(),
                            longitude = pLng.toString()
                        )
                    )
                } else {
                    CheckNetworkConnection.showNetworkError(edtDriverLicense)
                }
            }
        }
    }


    /**
     * A null response fails the approved check and takes the else branch, saving a null profile
     * and passing a null step. When approved is "0" and a user name is present, OK clears all
     * prefs, ends the task and restarts SignupActivity, while Cancel does nothing.
     */
    override fun onApiSuccess(response: ResponseCommon?) {

        if (response?.appDetail?.approved == "0" && !response.appDetail?.user?.name.isNullOrEmpty()){
            AlertDialogUtil.getInstance().createOkCancelDialog(activity, R.string.alert,
                R.string.approval_pending_msg, R.string.okay, 0,false, object : AlertDialogUtil.OnOkCancelDialogListener{
                    override fun onOkButtonClicked() {
                        SharedPrefs.with(context).removeAllSharedPrefsChangeListeners()
                        SharedPrefs.with(context).removeAll()

                        (context as? Activity)?.finishAffinity()
                        context?.startActivity(Intent(context, SignupActivity::class.java))
                    }

                    override fun onCancelButtonClicked() {
                    }
                }).show()
        }else {
            SharedPrefs.with(activity).save(PROFILE, response?.appDetail)

            // The fragment's simple class name lets the host tell which step reported success.
            signUpStepsListener.onApiSuccess(AddFirstStepDetailsFragment::class.java.simpleName, response?.appDetail?.accountStep)
        }
    }


    override fun showLoader(isLoading: Boolean) {
        // One dialog instance, created in onViewCreated, is shown or hidden by the flag.
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        edtDriverLicense.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        edtDriverLicense.showSnack(error.toString())
    }

    /**
     * Runs only once both permissions are granted; the picker's result returns to onActivityResult
     * under code 1 or 2.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun checkPermissionStatus() {
        ImageUtils.displayImagePicker(this)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        Toast.makeText(activity, R.string.allow_camera_and_storage_permission, Toast.LENGTH_LONG).show()
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        // Uses the image view's context because the dialog needs one while the view exists.
        PermissionUtils.showAppSettingsDialog(imgLicenseFront.context, R.string.permission_never_ask_again_camera)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards to the generated extension, which calls the granted, denied or never-ask-again
        // method above.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, so a cancelled pick leaves images, address
        // and coordinates unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The image is read from the file ImageUtils.getFile gives for the activity
                    // and goes into the slot chosen by isFrontPic.
                    val file = ImageUtils.getFile(activity)

                    if (isFrontPic) {
                        Glide.with(imgLicenseFront.context).setDefaultRequestOptions(RequestOptions()).load(file)
                            .into(imgLicenseFront)
                        imgCloseFrontLicense.visibility = View.VISIBLE
                        pathFrontImage = file.absolutePath
                    } else {
                        Glide.with(imgLicenseBack.context).setDefaultRequestOptions(RequestOptions()).load(file)
                            .into(imgLicenseBack)
                        imgCloseBackLicense.visibility = View.VISIBLE
                        pathBackImage = file.absolutePath
                    }

                }
                2 -> {
                    // A null intent skips this branch entirely. A null Uri leaves file null, so
                    // the path becomes empty and checkValidations still reports that image as
                    // missing.
                    data?.let { d ->
                        val file = d.data?.let { uri -> ImageUtils.getImagePathFromGallery(activity, uri) }
                        if (isFrontPic) {
                            Glide.with(imgLicenseFront.context).setDefaultRequestOptions(RequestOptions()).load(file)
                                .into(imgLicenseFront)
                            imgCloseFrontLicense.visibility = View.VISIBLE
                            pathFrontImage = file?.absolutePath ?: ""
                        } else {
                            Glide.with(imgLicenseBack.context).setDefaultRequestOptions(RequestOptions()).load(file)
                                .into(imgLicenseBack)
                            imgCloseBackLicense.visibility = View.VISIBLE
                            pathBackImage = file?.absolutePath ?: ""
                        }


                    }
                }
                Constants.PLACEAUTOCOMPLETE_REQUESTCODE -> {
                    val place: Place = Autocomplete.getPlaceFromIntent(data ?: Intent())
                    val placeAddress = place.address ?: ""
                    val placeLatLng = place.latLng
                    Log.e("ADDRESS", "Place Lat : ${placeLatLng?.latitude} Place Lon : ${placeLatLng?.longitude}")
                    // A picked place replaces the location-based coordinates; a place without
                    // lat/lng sets both to 0.0.
                    pLat = placeLatLng?.latitude ?: 0.0
                    pLng = placeLatLng?.longitude ?:0.0
                    pAddress = placeAddress

                    // The text set here is what checkValidations checks and what the request sends
                    // as the address.
                    tv_home_address.setText(placeAddress)

                }
            }

        }


    }

    override fun timeSelected(dateCal: Calendar) {
    }

    override fun dateTimeSelected(dateCal: Calendar) {
        // Keeps the UTC value sent to the server and the displayed text in step for the same
        // Calendar.
        date = DateUtils.getFormattedDateForUTC(dateCal)
        txtExpiryDate.text = DateUtils.getFormattedTime(dateCal)
    }









}
