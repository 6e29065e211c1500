/*
 * Lets a driver edit the stored profile: name, licence number, its validity date, home address,
 * profile picture, front and back document images, and for category 7 a car model and colour.
 * setData fills the form from the PROFILE object in SharedPrefs. getImageInBack downloads the
 * current document images into cache files, so the submit check finds paths even when the driver
 * picks no new image. Picking an image goes through the camera permission check, ImageUtils'
 * picker and onActivityResult, and imageType decides which slot the result fills. On submit, a
 * newly picked profile picture is uploaded first and onPicApiSuccess then sends the details;
 * onApiSuccess stores the returned profile and closes the screen.
 */
package com.cyriren.driver.ui.home.sidemenu.profileEdit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.isValidLicence
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.getCategoryName
import com.cyriren.utilities.setRoundProfileUrl
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ByteArrayOutputStream
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class EditProfileActivity : AppCompatActivity(), ProfileContract.View, DateUtils.OnDateSelectedListener,ColorListAdapter.ColorCallback {
    /**
     * Attached in onCreate and detached in onDestroy; its results come back through the
     * ProfileContract.View methods in this class.
     */
    private val presenter = ProfilePresenter()
    private lateinit var locationProvider: LocationProvider
    private var dialogIndeterminate: DialogIndeterminate? = null
    /**
     * Slot that the next picked image fills: 0 is the profile picture in imageView2, 1 the front
     * image in imageView4 and 2 the back image in imageView5. The click listeners set it before
     * the permission check.
     */
    private var imageType = 0
    /**
     * UTC-formatted validity date sent to the server, while textView14 shows the locale-formatted
     * form.
     */
    private var date=""
    /**
     * Filled only through onColorSelected; for category 7, vehicleValidate rejects an empty value.
     */
    private var colorName=""
    /**
     * String form of the stored category_id, so a missing id gives "null", which never equals "7".
     */
    private var categoryId=""
    /**
     * Non-empty only after a new profile picture has been picked. On submit it decides whether
     * updateProfile uploads the picture before the details are sent.
     */
    private var pathImage: String = ""
    /**
     * Home coordinates. A value of 0.0 for both marks no known location, which is what onCreate's
     * location callback checks.
     */
    private var pLat: Double = 0.0
    private var pLng: Double = 0.0
    private var pAddress: String = ""
    /**
     * Local file paths of the front and back document images, sent in RequestPersonalDetails;
     * submit stops while either one is empty.
     */
    var pathFrontImage = ""
    var pathBackImage = ""
    override fun timeSelected(dateCal: Calendar)
    {
    }

    /**
     * A new validity date clears both document images and their paths, so submit asks for a fresh
     * front and back image before it goes on.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        date = DateUtils.getFormattedDateForUTC(dateCal)
        textView14.text = DateUtils.getFormattedTime(dateCal)
        imageView4.setImageResource(R.drawable.ic_add_bg)
        imageView5.setImageResource(R.drawable.ic_add_bg)
        pathBackImage=""
        pathFrontImage=""
    }

    /**
     * setData runs before the location request, so pLat and pLng already hold any stored home
     * location when the location callback checks them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        toolbarProfile.setNavigationOnClickListener {
            onBackPressed()
        }
        setData()
        setListener()
        locationProvider = LocationProvider.CurrentLocationBuilder(this, this).build()
        // This callback fills the home coordinates only when setData loaded none. With no known
        // location, 0.0 is saved to prefs.
        locationProvider.getLastKnownLocation {
            // Both values must be zero for the override, so a stored home at latitude 0.0 and
            // longitude 55.0 keeps its value.
            if (pLat == 0.0 && pLng == 0.0) {
                pLat = it?.latitude ?: 0.0
                pLng = it?.longitude ?: 0.0
            }
            // The device location is stored every time the callback runs, whichever branch above
            // was taken.
            SharedPrefs.with(this).save(Constants.LATITUDE, it?.latitude ?: 0.0)
            SharedPrefs.with(this).save( Constants.LONGITUDE, it?.longitude ?: 0.0)
        }

    }

    /**
     * Opens the Places autocomplete screen, limited to the country code kept in prefs and asking
     * for id, name, coordinates and address. onActivityResult reads the address and coordinates
     * under the same request code. Any exception is only logged, and the picker then does not
     * open.
     */
    private fun openPlacePickerIntent(requestCode: Int) {
        try {
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry(SharedPrefs.with(this).getString(Constants.COUNTRY_CODE, ""))
                .build(this)
            startActivityForResult(intent, requestCode)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("", "Exception : " + e.message)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("", "Exception : " + e.message)
        } catch (e: Exception) {
            Log.e("", "Exception : " + e.message)
        }
    }
    private fun setListener() {
        imageView2.setOnClickListener {
            imageType =0
            // Calls the PermissionsDispatcher wrapper, which runs checkPermissionStatus once
            // camera permission is granted.
            checkPermissionStatusWithPermissionCheck()
        }

        imageView4.setOnClickListener {
            imageType =1
            checkPermissionStatusWithPermissionCheck()
        }

        imageView5.setOnClickListener {
            imageType =2
            checkPermissionStatusWithPermissionCheck()
        }

        textView14.setOnClickListener {
            // The chosen date arrives in dateTimeSelected, because this activity is passed as the
            // listener.
            DateUtils.openDateDialog(it.context,this,false, Calendar.getInstance())
        }

        etAddress.setOnClickListener { openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE) }

        // Checks run in order and stop at the first failure: licence format, address, front image,
        // back image, then name and licence emptiness. For category 7, the car model and colour
        // are checked before the name and licence.
        tvSubmit.setOnClickListener {
            //validations
            if(!editText3.text.toString().isValidLicence()){
                showSnack(tvSubmit, getString(R.string.v_invalid_licence))
                return@setOnClickListener
            }
            if(etAddress.text.isNullOrEmpty()){
                showSnack(tvSubmit, getString(R.string.v_home_address))
                return@setOnClickListener
            }
            if (pathFrontImage.isEmpty()) {
                showSnack(tvSubmit, getString(R.string.select_front_image))
                return@setOnClickListener
            }
            if (pathBackImage.isEmpty()) {
                showSnack(tvSubmit, getString(R.string.select_back_image))
                return@setOnClickListener
            }
            val name = etName.text.toString().trim()
            val licence = editText3.text.toString().trim()

            // Because && short-circuits, a missing model or colour shows its own message and the
            // name and licence check is skipped.
            if(categoryId=="7") {
                if (vehicleValidate() && checkValidations(name, licence)) {
                    // With a new profile picture, only the picture is sent here; the details
                    // follow from onPicApiSuccess once the upload succeeds.
                    if (pathImage.length>0) {
                        val fileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), File(pathImage))
                        presenter.updateProfile(fileBody)
                    } else {
                        val carModel = edCarModel.text.toString().trim()
                        val address = etAddress.text.toString()
                        // Coordinates are sent as strings: 25.2 becomes "25.2", and with no
                        // location both go as "0.0".
                        presenter.updateProfileData(RequestPersonalDetails(name,null,null,null,carModel,colorName,null,null,null,licence,date,null,address,pLat.toString(),pLng.toString(),pathFrontImage,pathBackImage))
                    }
                }
            }
            else if (checkValidations(name, licence)) {
                if (pathImage.length>0) {
                    val fileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), File(pathImage))
                    presenter.updateProfile(fileBody)
                } else {
                    val carModel = edCarModel.text.toString().trim()
                    val address = etAddress.text.toString()
                    presenter.updateProfileData(RequestPersonalDetails(name,null,null,null,carModel,colorName,null,null,null,licence,date,null,address,pLat.toString(),pLng.toString(),pathFrontImage,pathBackImage))
                }
            }
        }

    }

    /**
     * Shows the message for the first missing item, model before colour, and returns false.
     */
    private fun vehicleValidate():Boolean {
        val model = edCarModel.text.toString().trim()

        if(model.isEmpty()) {
            showSnack(tvSubmit,getString(R.string.model_name_missing))
            return false
        }else if(colorName.isEmpty()) {
            showSnack(tvSubmit, getString(R.string.color_missing))
            return false
        }
        return true
    }

    private fun setData() {
        val userDetails = SharedPrefs.get().getObject(PROFILE, AppDetail::class.java)
        pLat = userDetails?.home_latitude ?: 0.0
        pLng = userDetails?.home_longitude ?: 0.0
        pAddress = userDetails?.home_address ?: " "
        etAddress.setText(pAddress)
        tvCategoryName.text = getCategoryName(userDetails?.category_id).toString()
        categoryId = userDetails?.category_id.toString()
        // Only category 7 shows the vehicle group, a horizontal colour list and the stored car
        // model. A stored colour is passed to the adapter through notifyAdapter.
        if(userDetails.category_id!=7){
            group.visibility=View.GONE
        }else{
            group.visibility=View.VISIBLE
            val linearLayoutManager= LinearLayoutManager(this)
            linearLayoutManager.orientation=LinearLayoutManager.HORIZONTAL
            rv_color.layoutManager=linearLayoutManager
            val colorlistAdapter=ColorListAdapter()
            colorlistAdapter.setCallback(this)
            rv_color.adapter=colorlistAdapter
            if(!userDetails.vehicle_color.isNullOrEmpty())
            colorlistAdapter.notifyAdapter(userDetails.vehicle_color!!)
            edCarModel.setText(userDetails.vehicle_name)


        }
        // These views are hidden for every category, after the branch above has run.
        llTop.visibility=View.GONE
        textView12.visibility=View.GONE
        rv_color.visibility=View.GONE
        // The images are first shown from the server, then downloaded in the background as local
        // files for submit.
        setMulkiyanImage(userDetails?.mulkiya_front, userDetails?.mulkiya_back)
        setProfilePic("https://rides.example/images/" + userDetails?.profile_pic)
        etName.setText(userDetails?.user?.name)
        editText3.setText(userDetails?.mulkiya_number)
        // A missing validity gives an empty date string, and that empty string is what
        // getFormattedDateForUTCLocale receives.
        date=userDetails?.mulkiya_validity?:""
        textView14.text = DateUtils.getFormattedDateForUTCLocale(date)
        getImageInBack(userDetails?.mulkiya_front, userDetails?.mulkiya_back)
    }

    /**
     * On a background thread, fetches each document image through Glide at 400 by 600, re-encodes
     * it as JPEG at quality 100 and writes it to a fixed file name in the cache dir, replacing any
     * earlier copy. Only the path assignments run on the UI thread, where the click handlers that
     * read these fields also run.
     */
    private fun getImageInBack(mulkiya_front: String?, mulkiya_back: String?)
    {
        doAsync {
            //Run in background
            val image1 = Glide.with(this@EditProfileActivity).applyDefaultRequestOptions(RequestOptions().dontTransform()).asBitmap().load("https://rides.example/images/" + mulkiya_front).into(400, 600).get()

            val bytes = ByteArrayOutputStream()
            image1.compress(Bitmap.CompressFormat.JPEG, 100, bytes)


            val cacheDirectory = this@EditProfileActivity.cacheDir

            val destinationPathRegister = cacheDirectory.path+File.separator+"temporary_file.jpg"
            val file=File(destinationPathRegister)
            // A write failure is only printed, and the path is still assigned below.
            try {
                val fo = FileOutputStream(file)
                fo.write(bytes.toByteArray())
                fo.flush()
                fo.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            uiThread {

                pathFrontImage = file.path

            }

            // The back image follows the same steps under a second file name, so the two cached
            // copies never overwrite each other.
            val image2 = Glide.with(this@EditProfileActivity).applyDefaultRequestOptions(RequestOptions().dontTransform()).asBitmap().load("https://rides.example/images/" + mulkiya_back).into(400, 600).get()

            val bytes2 = ByteArrayOutputStream()
            image2.compress(Bitmap.CompressFormat.JPEG, 100, bytes2)


            val cacheDirectory2 = this@EditProfileActivity.cacheDir

            val destinationPathRegister2 = cacheDirectory2.path+File.separator+"temporary_file2.jpg"
            val file2=File(destinationPathRegister2)
            try {
                val fo = FileOutputStream(file2)
                fo.write(bytes2.toByteArray())
                fo.flush()
                fo.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            uiThread {

                pathBackImage = file2.path

            }

        }

    }

    /**
     * Shows both document images directly from the server, with no transformation applied.
     */
    private fun setMulkiyanImage(mulkiya_front: String?, mulkiya_back: String?) {
        Glide.with(this@EditProfileActivity).applyDefaultRequestOptions(RequestOptions().dontTransform()).load("https://rides.example/images/" + mulkiya_front).into(imageView4)
        Glide.with(this@EditProfileActivity).applyDefaultRequestOptions(RequestOptions().dontTransform()).load("https://rides.example/images/" + mulkiya_back).into(imageView5)

    }

    private fun setProfilePic(profile_pic_url: String) {
      imageView2.setRoundProfileUrl(profile_pic_url)
    }

    /**
     * Runs once camera permission is granted and opens the ImageUtils picker; its result returns
     * through onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun checkPermissionStatus() {
        ImageUtils.displayImagePicker(this)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        Toast.makeText(this, R.string.allow_camera_and_storage_permission, Toast.LENGTH_LONG).show()
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        PermissionUtils.showAppSettingsDialog(imageView2.context, R.string.permission_never_ask_again_camera)
    }

    /**
     * Hands the result to the PermissionsDispatcher extension, which calls checkPermissionStatus,
     * onCameraPermissionDenied or onCameraNeverAskAgain.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs after the profile picture upload. It rebuilds the details from the current form and
     * sends them, so onApiSuccess follows on both submit paths.
     */
    override fun onPicApiSuccess(response: ResponseCommon?) {
        val name = etName.text.toString().trim()
        val licence = editText3.text.toString().trim()
        val carModel = edCarModel.text.toString().trim()
        val address = etAddress.text.toString()
        presenter.updateProfileData(RequestPersonalDetails(name, null, null, null, carModel, colorName, null, null, null, licence, date, null, address, pLat.toString(), pLng.toString(), pathFrontImage, pathBackImage))
    }

    /**
     * Stores the returned profile under PROFILE so setData shows it next time, then leaves through
     * onBackPressed.
     */
    override fun onApiSuccess(response: AppDetail?) {
        SharedPrefs.with(this).save(PROFILE, response)
        onBackPressed()
    }


    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        view?.let { showSWWerror(it) }
    }

    /**
     * An unauthorized code signs the driver out; any other code shows the server message.
     */
    override fun handleApiError(code: Int?, error: String?) {
        when (code) {
            StatusCode.UNAUTHORIZED -> signOut()
            else -> view?.let { showSnack(it, error.toString()) }
        }
    }

    /**
     * Only RESULT_OK is handled. Request code 1 takes the file from ImageUtils.getFile, code 2
     * resolves a gallery Uri to a path, and both image results go to setImageByType.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                val file = ImageUtils.getFile(this)
                setImageByType(file)
            }
            else if (requestCode == 2) {
                data?.let {
                    val imageUri = data.data
                    imageUri?.let {
                        val imagePath = ImageUtils.getImagePathFromGallery(this, imageUri)
                        imagePath?.let {
                            setImageByType(imagePath)
                        }
                    }
                }
            }
            else if (requestCode == Constants.PLACEAUTOCOMPLETE_REQUESTCODE) {
                // A place without coordinates sets both values to 0.0, the same marker onCreate
                // treats as no location.
                val place = Autocomplete.getPlaceFromIntent(data ?: Intent())
                val address = place.address ?: ""
                val latLng = place.latLng
                Log.e("ADDRESS", "Place Lat : ${latLng?.latitude} Place Lon : ${latLng?.longitude}")
                pLat = latLng?.latitude ?: 0.0
                pLng = latLng?.longitude ?: 0.0
                pAddress = address
                etAddress.setText(pAddress)
            }
        }
    }

    /**
     * Name is checked before licence, and only the first failure is shown.
     */
    private fun checkValidations(name: String, licence: String) : Boolean{
        if(name.isEmpty()) {
            showSnack(tvSubmit, getString(R.string.name_empty_validation_message))
            return false
        }
        else if(licence.isEmpty()) {
            showSnack(tvSubmit, getString(R.string.liecense_missing))
            return false
        }
        return true
    }

    /**
     * The profile picture is decoded with BitmapFactory, while document images load through Glide.
     * Each branch records the absolute path that submit will use, and any other imageType value
     * changes nothing.
     */
    private fun setImageByType(file: File) {
        if (imageType==0) {
            val myBitmap = BitmapFactory.decodeFile(file.absolutePath)
            imageView2.setImageBitmap(myBitmap)
            pathImage = file.absolutePath
        }
        else if (imageType==1)
        {

            Glide.with(imageView4.context).applyDefaultRequestOptions(RequestOptions().dontTransform()).load(file).into(imageView4)
            pathFrontImage=file.absolutePath
        }
        else if (imageType==2)
        {
            Glide.with(imageView5.context).applyDefaultRequestOptions(RequestOptions().dontTransform()).load(file).into(imageView5)
            pathBackImage=file.absolutePath

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the locale from LocaleManager before the activity uses it,
        // so resources load in that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    /**
     * Every exit, including the toolbar arrow and a successful save, reports RESULT_OK to the
     * caller.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Called by ColorListAdapter; the latest pick replaces the previous one.
     */
    override fun onColorSelected(color: String) {
        this.colorName=color
    }

    companion object {
        const val REQUEST_CODE_UPDATED_PROFILE = 1001
    }
}
