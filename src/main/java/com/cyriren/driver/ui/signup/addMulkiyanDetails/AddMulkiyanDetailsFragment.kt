/*
 * Collects a driver's registration number, validity date and front and back document photos, plus
 * a vehicle model and colour when the category argument is "7", and submits them through
 * AddMulkiyanDetailsPresenter. The fragment attaches itself to the presenter in onViewCreated and
 * detaches in onDestroyView. The presenter answers through showLoader, onApiSuccess, apiFailure
 * and handleApiError. Callbacks from the date dialog, product spinner, colour list and image
 * picker fill private fields, and the next button reads those fields. Photo taps pass through a
 * generated permission check before the picker opens, and onActivityResult stores the returned
 * file path in the front or back slot chosen by isFrontPic.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.ui.MultiSelectionSpinner
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.home.sidemenu.profileEdit.ColorListAdapter
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsFragment
import com.cyriren.driver.utils.EmojiExcludeFilter
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PRODUCTS
import com.cyriren.utilities.constants.PROFILE

import kotlinx.android.synthetic.main.fragment_add_mulkiya_details.*

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AddMulkiyanDetailsFragment : Fragment(), AddMulkiyanDetailsContract.View, MultiSelectionSpinner.OnMultipleItemsSelectedListener, DateUtils.OnDateSelectedListener, ColorListAdapter.ColorCallback {
    /**
     * Rebuilds brandProductIds from scratch on every selection change as comma-joined ids. Each
     * selected name is matched to the first product with the same name. For example, selecting "A"
     * and "B" with ids 4 and 9 gives "4,9".
     */
    override fun selectedStrings(strings: MutableList<String>?) {
        brandProductIds = ""

        strings?.forEach {


            brandProductIds = if (brandProductIds.isNotEmpty()) {
                brandProductIds + "," + listProducts.firstOrNull { p -> p.name?.equals(it) == true }?.category_brand_product_id
            }
            else{
                listProducts.firstOrNull { p -> p.name?.equals(it) == true }?.category_brand_product_id.toString()
            }

        }

        if(strings?.isEmpty() == true) {
            brandProductIds = ""
        }
    }

    override fun selectedIndices(indices: MutableList<Int>?) {
    }

    private val presenter = AddMulkiyanDetailsPresenter()

    private lateinit var dialogIndeterminate: DialogIndeterminate
    private var listProducts: ArrayList<Product> = ArrayList()

    /**
     * Keeps two forms of the chosen date: the UTC-formatted string that goes into the request, and
     * the display text shown on textView14.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        date = DateUtils.getFormattedDateForUTC(dateCal)
        textView14.text = DateUtils.getFormattedTime(dateCal)
    }

    override fun timeSelected(dateCal: Calendar) {
    }

    /**
     * Set to the current time in onViewCreated, so a submission where the date dialog was never
     * opened still carries a validity value.
     */
    private var date = ""
    private var brandProductIds = ""
    private var categoryId =""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_mulkiya_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        date = DateUtils.getFormattedDateForUTC(Calendar.getInstance())
        textView14.text = DateUtils.getFormattedTime(Calendar.getInstance())
        editText3.filters = arrayOf<InputFilter>(EmojiExcludeFilter())
        // Products come from the object saved in SharedPrefs under PRODUCTS, read as
        // BankDetailsResult. A missing object or null product list leaves the list empty.
        listProducts.addAll(
            SharedPrefs.with(
                view.context
            ).getObject(PRODUCTS, BankDetailsResult::class.java)?.products ?: ArrayList()
        )

        if(listProducts.isNotEmpty()){
             // Preselects the first product's id so brandProductIds is filled before the spinner
             // reports any selection.
             brandProductIds = listProducts[0].category_brand_product_id?.toString() ?: ""
        }

        dialogIndeterminate = DialogIndeterminate(activity)
        // categoryId stays empty when the argument is absent, which hides the model and colour
        // inputs and skips vehicleValidate. The "!!" throws if the key exists with a null value.
        arguments?.let {
            if (it.containsKey("categoryId")) {
                categoryId = it.getString("categoryId")!!

                // Model and colour inputs are only shown for category 7
                if(categoryId == "7"){
                    group.visibility =View.VISIBLE
                    val colorLayoutManager = LinearLayoutManager(activity)
                    colorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    // The colour list scrolls horizontally. Its adapter reports taps back through
                    // onColorSelected, which fills colorname.
                    rv_color.layoutManager = colorLayoutManager
                    val colorAdapter = ColorListAdapter()
                    colorAdapter.setCallback(this)
                    rv_color.adapter = colorAdapter
                }
                else{
                    group.visibility = View.GONE
                }
            }
        }



        setListeners()
        setSpinner()


    }


    /**
     * The spinner gets items and this fragment as listener only when products exist, so
     * selectedStrings is never called for an empty list. Null product names appear as empty
     * strings.
     */
    private fun setSpinner() {
        var productNames = ArrayList<String>()
        listProducts.forEach {
            productNames.add(it.name.orEmpty())
        }

        if(productNames.isNotEmpty()){
            spinner2.setItems(productNames)
            spinner2.setListener(this)
        }
    }





    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }


    private var pathFrontImage = ""
    private var pathBackImage = ""
    private var colorname = ""
    private var isFrontPic = true
    private fun setListeners() {

        // Reads the registration number, validates it, and sends the request built from the stored
        // fields.
        fabNext.setOnClickListener {

            val licensenumber = editText3.text.toString()
            // The vehicle check runs only for category "7". The && short-circuits, so at most one
            // snack is shown: vehicle problems are reported before number or photo problems.
            if ((if (categoryId == "7") vehicleValidate() else true) && checkValidations(licensenumber.trim())) {
                val request = RequestPersonalDetails(mulkiya_number = licensenumber.trim(),
                    pic0 = pathFrontImage,
                    pic1 = pathBackImage, vehicle_name = edCarModel.text.toString().trim(), vehicle_color =colorname , mulkiya_validity =date)
                presenter.addMulkiyanDetails(request)
            }
        }


        // The dialog answers through dateTimeSelected. The false argument and the current Calendar
        // are passed to DateUtils unchanged.
        textView14.setOnClickListener {
            DateUtils.openDateDialog(
                it.context,
                this@AddMulkiyanDetailsFragment,
                false,
                Calendar.getInstance()
            )
        }
        // Back navigation. If AddBankDetailsFragment is found by its tag, only the top entry is
        // popped. Otherwise everything down to and including the entry named "backstack" is
        // popped.
        ivProfile.setOnClickListener {
            val fragment =
                activity?.supportFragmentManager?.findFragmentByTag(AddBankDetailsFragment::class.java.simpleName)
            if (fragment != null) {
                activity?.supportFragmentManager?.popBackStack()
            } else {
                activity?.supportFragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        imageView4.setOnClickListener {
            // Records the target slot before the picker opens, because onActivityResult reads this
            // flag to decide which image and path to update.
            isFrontPic = true
            this.getStorageWithPermissionCheck()
        }

        imageView5.setOnClickListener {
            isFrontPic = false
            this.getStorageWithPermissionCheck()
        }
    }


    /**
     * Checks in a fixed order: number, front photo, back photo. The first empty value shows its
     * own snack and stops the check.
     */
    private fun checkValidations(licensenumber: String): Boolean{

        return when {
            licensenumber.isEmpty() -> {
                fabNext.showSnack(getString(R.string.liecense_missing))
                false
            }

            pathFrontImage.isEmpty() -> {
                fabNext.showSnack(getString(R.string.select_front_image))
                false
            }
            pathBackImage.isEmpty() -> {
                fabNext.showSnack(getString(R.string.select_back_image))
                false
            }
            else -> true
        }

    }

    /**
     * The model name is trimmed before the empty check. The colour counts as missing until the
     * colour list has reported a selection.
     */
    private fun vehicleValidate(): Boolean = when {


        edCarModel.text.toString().trim().isEmpty() -> {
            fabNext.showSnack(getString(R.string.model_name_missing))
            false}
        colorname.isEmpty() -> {
            fabNext.showSnack(getString(R.string.color_missing))
            false}
        else -> true
    }

    /**
     * Takes one of two paths depending on the response.
     */
    override fun onApiSuccess(response: ResponseCommon?) {

        // The pending-approval dialog appears only when approved is "0" and the user name has at
        // least one character. For example, approved "0" with an empty name takes the else branch,
        // as does a null response.
        if(response?.appDetail?.approved == "0" && (response.appDetail?.user?.name?.length ?: 0) > 0) {
            AlertDialogUtil.getInstance().createOkCancelDialog(activity, R.string.alert,
                R.string.approval_pending_msg, R.string.okay, 0, false, object :
                    AlertDialogUtil.OnOkCancelDialogListener {
                    override fun onOkButtonClicked() {
                        // Clears listeners and all stored preferences before finishing the task,
                        // so SignupActivity starts with no saved session.
                        SharedPrefs.with(context).removeAllSharedPrefsChangeListeners()
                        SharedPrefs.with(context).removeAll()
                        (context as? Activity)?.finishAffinity()
                        context?.startActivity(Intent(context, SignupActivity::class.java))
                    }

                    override fun onCancelButtonClicked() {

                    }

                }).show()
        }
        else {
            // Updates the shared global token and persists it, then saves the profile. A null
            // response stores an empty token.
            ACCESS_TOKEN = response?.appDetail?.access_token ?: ""
            SharedPrefs.with(context).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
            SharedPrefs.with(activity).save(PROFILE, response?.appDetail)

            // finishAffinity closes the signup task before HomeActivity starts.
            activity?.finishAffinity()
            startActivity(Intent(activity, HomeActivity::class.java))
        }
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        fabNext.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        fabNext.showSnack(error.toString())
    }

    /**
     * Not called directly. The click listeners go through the generated
     * getStorageWithPermissionCheck, which runs this only once both storage permissions are
     * granted.
     */
    @NeedsPermission(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE])
    fun getStorage() {
        ImageUtils.displayImagePicker(this@AddMulkiyanDetailsFragment)
    }

    @OnShowRationale(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE])
    fun showStorageRationale(request: PermissionRequest) {
        // The rationale dialog receives the PermissionRequest so it can continue or cancel the
        // pending request.
        PermissionUtils.showRationalDialog(
                imageView5.context, R.string.permission_required_to_select_image, request)
    }

    @OnNeverAskAgain(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE])
    fun onNeverAskAgainRationale() {
        PermissionUtils.showAppSettingsDialog(
                imageView5.context, R.string.permission_required_to_select_image)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the generated two-argument dispatcher. Without this call,
        // getStorage and onNeverAskAgainRationale would never run after the system prompt.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks change nothing, so the previous image and path stay in place.
        if (resultCode == Activity.RESULT_OK) {


            when (requestCode) {
                // Image taken with the camera
                1 -> {
                    // For the camera path no Intent data is used: the image is read from the file
                    // that ImageUtils.getFile returns.
                    val imagePath = ImageUtils.getFile(activity)

                    if(isFrontPic) {
                        Glide.with(imageView4.context).setDefaultRequestOptions(RequestOptions()).load(imagePath).into(imageView4)
                        pathFrontImage = imagePath.absolutePath
                    }
                    else{
                        Glide.with(imageView5.context).setDefaultRequestOptions(RequestOptions()).load(imagePath).into(imageView5)
                            pathBackImage = imagePath.absolutePath
                    }

                }
                // Image picked from the gallery
                2 -> if (data != null) {

                    val uri = data.data
                    // When the result carries no Uri, imagePath stays null and the slot's path
                    // becomes "". That makes checkValidations report the photo as missing again.
                    var imagePath: File? = null

                    if(uri!=null){
                        imagePath =  ImageUtils.getImagePathFromGallery(activity, uri)
                    }

                    if(isFrontPic) {
                        Glide.with(imageView4.context).setDefaultRequestOptions(RequestOptions()).load(imagePath).into(imageView4)
                        pathFrontImage = imagePath?.absolutePath ?: ""
                    }
else{
                        Glide.with(imageView5.context).setDefaultRequestOptions(RequestOptions()).load(imagePath).into(imageView5)
                        pathBackImage = imagePath?.absolutePath ?: ""
                    }

                }
                else -> {
                }
            }
        }
    }

    /**
     * Only called by the colour adapter, which is created only for category "7". For other
     * categories colorname stays empty, and vehicleValidate is skipped.
     */
    override fun onColorSelected(color: String) {
        colorname =color
    }


}
