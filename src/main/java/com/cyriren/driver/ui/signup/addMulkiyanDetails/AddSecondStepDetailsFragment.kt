/*
 * Runs the second sign-up step, where a driver enters vehicle and registration numbers, attaches
 * five vehicle photos (front, back, inside, right, left), builds lists of registration and
 * insurance document images, and picks RC and insurance expiry dates. Each photo or document tap
 * sets exactly one of the is...Pic flags, asks for camera and storage permission, and opens
 * ImageUtils' picker. onActivityResult then uses the first true flag to choose which path field or
 * document list gets the returned file. Date taps record openedDateField so the shared date
 * callback knows which field to fill. checkValidations packs this state into a
 * RequestSecondStepDetails for the presenter, and a ResponseCommon success saves the profile and
 * passes the account step to the host's HandleSignUpStepsListener.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.ui.signup.HandleSignUpStepsListener
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsContract
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsPresenter
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.DocFilesPOJO
import com.cyriren.driver.webservices.models.RequestSecondStepDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PROFILE
import kotlinx.android.synthetic.main.fragment_add_second_step_details.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.util.Calendar

@RuntimePermissions
class AddSecondStepDetailsFragment : Fragment(),AddSecondStepDetailsContract.View,AddBankDetailsContract.View, DateUtils.OnDateSelectedListener,
    DocFilesAdapter.OnRemoveDocFileListener {
    /**
     * Only dateTimeSelected updates any field, so a time-only callback changes nothing here.
     */
    override fun timeSelected(dateCal: Calendar) {
    }

    /**
     * Inflated once and returned again by later onCreateView calls, so the same widgets, with
     * their entered text and images, are reused when the fragment's view is recreated.
     * onViewCreated still runs each time on that view and resets both date labels to today.
     */
    private  var viewSecondStep : View?=null
    private val presenter:AddSecondStepDetailsPresenter= AddSecondStepDetailsPresenter()
    /**
     * Set in onAttach by casting the host activity, and used only when the second-step API
     * succeeds.
     */
    private lateinit var signUpStepsListener: HandleSignUpStepsListener
    /**
     * Created in onViewCreated. showLoader depends on it, so presenter calls must come after that
     * point.
     */
    private lateinit var dialogIndeterminate: DialogIndeterminate
    /**
     * Absolute paths of the five vehicle photos, passed unchanged into the request. An empty
     * string means no photo, either because the matching close button was tapped or because a
     * gallery pick produced no file.
     */
    private var pathBackImage = ""
    private var pathFrontImage = ""
    private var pathInsideImage = ""
    private var pathRightImage = ""
    private var pathLeftImage = ""
    /**
     * pathVehicleImage and pathVehicleInsuranceImage hold only the last document file added. They
     * are not passed to RequestSecondStepDetails, which receives the document lists instead.
     */
    private var pathVehicleImage = ""
    private var pathVehicleInsuranceImage = ""

    /**
     * Chooses which slot the next picker result fills. Each tap listener sets its own flag true
     * and the others false. Before any tap all flags are true, and because onActivityResult checks
     * them in the order front, back, inside, right, left, vehicle document, insurance, the front
     * slot would be filled.
     */
    private var isFrontPic = true
    private var isBackPic = true
    private var isInsidePic = true
    private var isRightPic = true
    private var isLeftPic = true
    private var isVehcilePic = true
    private var isVehcileInsurancePic = true

    /**
     * Attached and detached together with the main presenter. Its success callback,
     * onApiSuccess(BankDetailsResult), submits the second-step request.
     */
    private val presenterBankDetail: AddBankDetailsPresenter =
        AddBankDetailsPresenter()
    /**
     * Request-format dates from DateUtils.getFormattedDateForUTC, kept separate from the label
     * text, which uses getFormattedTime.
     */
    private var dateVehicleRcExp = ""
    private var dateInsuranceExp = ""
    /**
     * Holds "vehicleRcExpDate", "insuranceExpDate" or an empty string. The date-field taps set it
     * and dateTimeSelected clears it.
     */
    private var openedDateField = ""
    private var vehicleDocImages:DocFilesAdapter?=null
    /**
     * Backing lists for the two adapters. Code here changes them and then calls
     * notifyDataSetChanged. Because they are fragment fields, their contents outlive a recreated
     * view and are reused by the new adapters built in setDocAdapter.
     */
    private val vehicleDocImagesList =  ArrayList<DocFilesPOJO>()
    private var InsuranceDocImages:DocFilesAdapter?=null
    private val InsuranceDocImagesList =  ArrayList<DocFilesPOJO>()

    /**
     * Uses container only on the first inflate. attachToRoot is false, so the fragment manager
     * adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewSecondStep==null)
            viewSecondStep = inflater.inflate(R.layout.fragment_add_second_step_details,container,false)

        return  viewSecondStep
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with detachView in onDestroyView, so every new view attaches both presenters
        // again.
        presenter.attachView(this)
        presenterBankDetail.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        /**
         *  setting current date for rc expiry date and insurance expiry date
         * */
        view.findViewById<AppCompatTextView>(R.id.txtVehicleRCExpiryDate).text =
            DateUtils.getFormattedTime(Calendar.getInstance())
        view.findViewById<AppCompatTextView>(R.id.txtInsuraceExpiryDate).text =
            DateUtils.getFormattedTime(Calendar.getInstance())

        // Only the RC date gets a request value here. The insurance label shows today, but
        // dateInsuranceExp stays empty until a date is picked, and it is sent empty otherwise.
        dateVehicleRcExp = DateUtils.getFormattedDateForUTC(Calendar.getInstance())

        // setListeners reaches widgets through the synthetic view accessors, so it has to run
        // after the view exists, as it does here.
        setListeners()
        setDocAdapter()
    }
    /**
     * activity!! throws if the fragment has no activity. This method is called from onViewCreated,
     * when one is attached.
     */
    private fun setDocAdapter(){
        // The type strings "vehicle" and "insurance" come back in onRemoveDocFile and must
        // match the strings checked there.
        vehicleDocImages= DocFilesAdapter(vehicleDocImagesList,this,activity!!,"vehicle")
        InsuranceDocImages= DocFilesAdapter(InsuranceDocImagesList,this,activity!!,"insurance")
        // Each RecyclerView gets a vertical LinearLayoutManager built from its own context, plus
        // the adapter created above.
        requireView().findViewById<RecyclerView>(R.id.rv_insurance_list).layoutManager= LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv_insurance_list).context)
        requireView().findViewById<RecyclerView>(R.id.rv_insurance_list).adapter=InsuranceDocImages
        requireView().findViewById<RecyclerView>(R.id.rv_vehicle_reg_doc_list).layoutManager= LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv_vehicle_reg_doc_list).context)
        requireView().findViewById<RecyclerView>(R.id.rv_vehicle_reg_doc_list).adapter=vehicleDocImages
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        presenterBankDetail.detachView()
    }
    private fun setListeners() {

        // The seven picker taps each clear every flag except their own before the permission
        // check, so the result that follows fills that slot alone.
        imgVehicleFront.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isFrontPic=true
                isVehcilePic=false
                isVehcileInsurancePic=false
                isBackPic=false
                isInsidePic=false
                isRightPic=false
                isLeftPic=false
                // Runs checkPermissionStatus at once when camera and storage are already granted.
                // Otherwise it asks for them and continues in onRequestPermissionsResult.
                checkPermissionStatusWithPermissionCheck()
            }

        })
        imgVehicleBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isFrontPic=false
                isVehcilePic=false
                isVehcileInsurancePic=false
                isBackPic=true
                isInsidePic=false
                isRightPic=false
                isLeftPic=false
                checkPermissionStatusWithPermissionCheck()
            }

        })


        imginside.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isFrontPic=false
                isVehcilePic=false
                isVehcileInsurancePic=false
                isBackPic=false
                isInsidePic=true
                isRightPic=false
                isLeftPic=false
                checkPermissionStatusWithPermissionCheck()
            }

        })
        imgVehicleright.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isFrontPic=false
                isVehcilePic=false
                isVehcileInsurancePic=false
                isBackPic=false
                isInsidePic=false
                isRightPic=true
                isLeftPic=false
                checkPermissionStatusWithPermissionCheck()
            }

        })
        imgVehicleleft.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isFrontPic=false
                isVehcilePic=false
                isVehcileInsurancePic=false
                isBackPic=false
                isInsidePic=false
                isRightPic=false
                isLeftPic=true
                checkPermissionStatusWithPermissionCheck()
            }

        })
        const_upload_certificate.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isVehcilePic=true
                isFrontPic=false
                isVehcileInsurancePic=false
                isBackPic=false
                isInsidePic=false
                isRightPic=false
                isLeftPic=false
                checkPermissionStatusWithPermissionCheck()
            }

        })
        const_upload_insurance.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                isVehcileInsurancePic=true
                isFrontPic=false
                isVehcilePic=false
                isBackPic=false
                isInsidePic=false
                isRightPic=false
                isLeftPic=false
                checkPermissionStatusWithPermissionCheck()
            }

        })



        // Each close button resets the thumbnail to ic_add_bg, hides itself and empties the path,
        // so the request then carries an empty string for that photo.
        imgCloseFrontVehicle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                imgVehicleFront.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_bg))
                imgCloseFrontVehicle.visibility=View.GONE
                pathFrontImage=""
            }

        })
        imgCloseBackVehicle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                imgVehicleBack.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_bg))
                imgCloseBackVehicle.visibility=View.GONE
                pathBackImage=""
            }

        })
        imgCloseBackInside.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                imginside.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_bg))
                imgCloseBackInside.visibility=View.GONE
                pathInsideImage=""
            }

        })
        imgCloserightVehicle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                imgVehicleright.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_bg))
                imgCloserightVehicle.visibility=View.GONE
                pathRightImage=""
            }

        })
        imgCloseleftVehicle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                imgVehicleleft.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_bg))
                imgCloseleftVehicle.visibility=View.GONE
                pathLeftImage=""
            }

        })
        // Hides the label and the uploaded row and clears pathVehicleImage. vehicleDocImagesList
        // is left unchanged, so its files are still sent and still count toward the document check
        // in checkValidations.
        imgVehicleCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                txtToBeUploadedVehicle.visibility=View.GONE
                const_uploaded_vehicle.visibility=View.GONE
                pathVehicleImage=""
            }

        })

        // As above for insurance: InsuranceDocImagesList keeps its files and they are still sent.
        imgInsuranceCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                txtToBeUploadedInsurance.visibility=View.GONE
                const_uploaded_insurance.visibility=View.GONE
                pathVehicleInsuranceImage=""
            }

        })

        // Records which field is being edited before opening the shared picker, because
        // dateTimeSelected receives only the Calendar.
        txtVehicleRCExpiryDate.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                openedDateField = "vehicleRcExpDate"
                openCalenderDialog(requireView().findViewById<AppCompatTextView>(R.id.txtVehicleRCExpiryDate))
            }

        })

        txtInsuraceExpiryDate.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                openedDateField = "insuranceExpDate"
                openCalenderDialog(requireView().findViewById<AppCompatTextView>(R.id.txtInsuraceExpiryDate))
            }

        })
    }


    /**
     * The picker always opens on today's date. The view is used only for its context; which field
     * is updated depends on openedDateField.
     */
    fun openCalenderDialog(view : View){
        DateUtils.openDateDialog(
            view.context,
            this,
            false,
            Calendar.getInstance()
        )
    }
    /**
     * Checks three things in order: registration number, RC expiry label, and at least one vehicle
     * document. The first missing item shows a snack and stops the submit. Vehicle number, photos
     * and insurance data are not checked. Example: with registration text filled, the label
     * showing today and one document listed, the request goes out when online; otherwise a network
     * error is shown.
     */
    fun checkValidations() {
        if (edtVehicleRegistrationNumber.text.isNullOrEmpty()) {
            showSnack(
                edtVehicleRegistrationNumber,
                getString(R.string.please_enter_vehicle_registration_number)
            )
        } else if (txtVehicleRCExpiryDate.text.isNullOrEmpty()) {
            // onViewCreated fills this label with today's date, so this branch runs only if the
            // label text has since become empty.
            showSnack(txtVehicleRCExpiryDate, getString(R.string.select_vehicle_rc_expiry_date))
        }else if (vehicleDocImagesList.size==0) {
            // This snack is anchored at edtVehicleNumber, not at the document list.
            showSnack(edtVehicleNumber, getString(R.string.select_vehicle_certificate))
        } else {
            if (CheckNetworkConnection.isOnline(activity)) {
                // The constructor receives, in this order: the trimmed texts, the five photo
                // paths, both document lists and both UTC dates.
                presenter.addDetails(
                    RequestSecondStepDetails(
                        edtVehicleNumber.text.toString().trim(),
                        edtVehicleRegistrationNumber.text.toString().trim(),
                        pathFrontImage,
                        pathBackImage,
                        pathInsideImage,
                        pathRightImage,
                        pathLeftImage,
                        vehicleDocImagesList,
                        InsuranceDocImagesList,dateVehicleRcExp,
                        dateInsuranceExp
                       )
                )
            } else {
                CheckNetworkConnection.showNetworkError(edtVehicleNumber)
            }

         }
    }

    /**
     * Only logs; product data is not used in this step.
     */
    override fun onProductsSuccess(products: ArrayList<Product>?) {
        Log.v("API", "Success")

    }
    /**
     * When the bank-details presenter reports success, this sends the same request as
     * checkValidations, without running its checks.
     */
    override fun onApiSuccess(response: BankDetailsResult?) {
        Log.v("API", "Success")
        if (CheckNetworkConnection.isOnline(activity)) {
            presenter.addDetails(
                RequestSecondStepDetails(
                    edtVehicleNumber.text.toString().trim(),
                    edtVehicleRegistrationNumber.text.toString().trim(),
                    pathFrontImage,
                    pathBackImage,
                    pathInsideImage,
                    pathRightImage,
                    pathLeftImage,
                    vehicleDocImagesList,
                    InsuranceDocImagesList,dateVehicleRcExp,
                    dateInsuranceExp
                )
            )
        } else {
            CheckNetworkConnection.showNetworkError(edtVehicleNumber)
        }
    }
    /**
     * Saves appDetail under PROFILE and passes this class's simple name and the account step to
     * the host. With a null response, both calls receive null.
     */
    override fun onApiSuccess(response: ResponseCommon?) {
        SharedPrefs.with(activity).save(PROFILE, response?.appDetail)
        signUpStepsListener.onApiSuccess(AddSecondStepDetailsFragment::class.java.simpleName, response?.appDetail?.accountStep)
    }


    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        edtVehicleNumber.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // A null error shows the text "null", because calling toString on a null String? returns
        // that.
        showSnack(edtVehicleNumber, error.toString())
    }
    /**
     * Runs once both permissions are granted. The picker's result comes back in onActivityResult
     * with code 1 or 2.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun checkPermissionStatus() {
        ImageUtils.displayImagePicker(this)
    }

    /**
     * Only shows a toast; tapping a slot again asks for the permissions again.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        Toast.makeText(activity,R.string.allow_camera_and_storage_permission,
            Toast.LENGTH_LONG)
            .show()
    }

    /**
     * imgVehicleFront serves here only as a source of a Context for the settings dialog.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        PermissionUtils.showAppSettingsDialog(imgVehicleFront.context, R.string.permission_never_ask_again_camera)
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Passes the result to PermissionsDispatcher's overload, which calls
        // checkPermissionStatus, onCameraPermissionDenied or onCameraNeverAskAgain.
        onRequestPermissionsResult(requestCode,grantResults)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker leaves every slot and list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // picture taken with the camera
                1 -> {
                    // A camera result is read from the file ImageUtils.getFile returns, not from
                    // data.
                    val file = ImageUtils.getFile(activity)
                    // The first true flag wins. After any tap exactly one flag is true, so one
                    // slot is filled.
                    if (isFrontPic) {
                        imgCloseFrontVehicle.visibility=View.VISIBLE
                        Glide.with(imgVehicleFront.context )
                            .setDefaultRequestOptions(RequestOptions())
                            .load(file)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleFront))
                        // The path is stored straight away while Glide loads the thumbnail, so it
                        // is already set before the image appears.
                        pathFrontImage = file.absolutePath
                    } else if (isBackPic) {
                        imgCloseBackVehicle.visibility=View.VISIBLE
                        Glide.with(imgVehicleBack.context )
                            .setDefaultRequestOptions(RequestOptions())
                            .load(file)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleBack))
                        pathBackImage = file.absolutePath
                    }else if (isInsidePic) {
                        imgCloseBackInside.visibility=View.VISIBLE
                        Glide.with(imginside.context )
                            .setDefaultRequestOptions(RequestOptions())
                            .load(file)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.imginside))
                        pathInsideImage = file.absolutePath
                    } else if (isRightPic) {
                        imgCloserightVehicle.visibility=View.VISIBLE
                        Glide.with(imgVehicleright.context )
                            .setDefaultRequestOptions(RequestOptions())
                            .load(file)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleright))
                        pathRightImage = file.absolutePath
                    }else if (isLeftPic) {
                        imgCloseleftVehicle.visibility=View.VISIBLE
                        Glide.with(imgVehicleleft.context )
                            .setDefaultRequestOptions(RequestOptions())
                            .load(file)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleleft))
                        pathLeftImage = file.absolutePath
                    }else if (isVehcilePic) {
                        pathVehicleImage = file.absolutePath
                        // Documents are appended, so repeated picks make the list longer, while
                        // pathVehicleImage keeps only the newest file.
                        vehicleDocImagesList.add(DocFilesPOJO(file))
                        vehicleDocImages?.notifyDataSetChanged()
                        txtToBeUploadedVehicle.visibility=View.VISIBLE
                    }
                    else if (isVehcileInsurancePic) {
                        InsuranceDocImagesList.add(DocFilesPOJO(file))
                        InsuranceDocImages?.notifyDataSetChanged()
                        pathVehicleInsuranceImage = file.absolutePath
                        txtToBeUploadedInsurance.visibility=View.VISIBLE
                    }
                }
                // picture picked from the gallery
                2 -> {
                    // A null Intent skips everything. A null data Uri leaves file null: a photo
                    // slot then gets an empty path, while Glide is still called and the close icon
                    // still shown.
                    if (data != null) {
                        val selectedImage = data.data
                        var file: File? = null
                        if (selectedImage != null) {
                            file = ImageUtils.getImagePathFromGallery(
                                activity,
                                selectedImage
                            )
                        }
                        if (isFrontPic) {
                            imgCloseFrontVehicle.visibility=View.VISIBLE
                            Glide.with(imgVehicleFront.context )
                                .setDefaultRequestOptions(RequestOptions())
                                .load(file)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleFront))
                            pathFrontImage = file?.absolutePath ?: ""
                        } else if (isBackPic) {
                            imgCloseBackVehicle.visibility=View.VISIBLE
                            Glide.with(imgVehicleBack.context )
                                .setDefaultRequestOptions(RequestOptions())
                                .load(file)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleBack))
                            pathBackImage = file?.absolutePath ?: ""
                        }else if (isInsidePic) {
                            imgCloseBackInside.visibility=View.VISIBLE
                            Glide.with(imginside.context )
                                .setDefaultRequestOptions(RequestOptions())
                                .load(file)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.imginside))
                            pathInsideImage = file?.absolutePath ?: ""
                        } else if (isRightPic) {
                            imgCloserightVehicle.visibility=View.VISIBLE
                            Glide.with(imgVehicleright.context )
                                .setDefaultRequestOptions(RequestOptions())
                                .load(file)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleright))
                            pathRightImage = file?.absolutePath ?: ""
                        }else if (isLeftPic) {
                            imgCloseleftVehicle.visibility=View.VISIBLE
                            Glide.with(imgVehicleleft.context )
                                .setDefaultRequestOptions(RequestOptions())
                                .load(file)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.imgVehicleleft))
                            pathLeftImage = file?.absolutePath ?: ""
                        }else if (isVehcilePic) {
                            // A null file is not added, but the list is still refreshed and the
                            // label still shown.
                            if (file != null) {
                                vehicleDocImagesList.add(DocFilesPOJO(file))
                            }
                            vehicleDocImages?.notifyDataSetChanged()
                            pathVehicleImage = file?.absolutePath ?: ""
                            txtToBeUploadedVehicle.visibility=View.VISIBLE
                        }else if (isVehcileInsurancePic) {
                            if (file != null) {
                                InsuranceDocImagesList.add(DocFilesPOJO(file))
                            }
                            InsuranceDocImages?.notifyDataSetChanged()
                            pathVehicleInsuranceImage = file?.absolutePath ?: ""
                            txtToBeUploadedInsurance.visibility=View.VISIBLE
                        }

                    }
                }
            }
        }
    }
    /**
     * Stores the UTC-formatted value for the request and the display-formatted text for the label.
     * Because openedDateField is cleared afterwards, a callback with no pending tap changes
     * nothing.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        if (openedDateField == "vehicleRcExpDate") {
            dateVehicleRcExp = DateUtils.getFormattedDateForUTC(dateCal)
            requireView().findViewById<AppCompatTextView>(R.id.txtVehicleRCExpiryDate).text =
                DateUtils.getFormattedTime(dateCal)
        } else if (openedDateField == "insuranceExpDate") {
            dateInsuranceExp = DateUtils.getFormattedDateForUTC(dateCal)
            requireView().findViewById<AppCompatTextView>(R.id.txtInsuraceExpiryDate).text =
                DateUtils.getFormattedTime(dateCal)
        }
        openedDateField = ""
    }

    /**
     * position indexes the list chosen by type; a value outside 0 until size makes removeAt throw
     * IndexOutOfBoundsException. Example: with three insurance files, removing position 1 keeps
     * the former items 0 and 2, and after notifyDataSetChanged the old item 2 sits at position 1.
     * An unknown type does nothing.
     */
    override fun onRemoveDocFile(position: Int,type:String) {
        if(type=="vehicle") {
            vehicleDocImagesList.removeAt( position)
            vehicleDocImages?.notifyDataSetChanged()
        }else if(type=="insurance") {
            InsuranceDocImagesList.removeAt( position)
            InsuranceDocImages?.notifyDataSetChanged()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement HandleSignUpStepsListener fails here with a
        // ClassCastException.
        signUpStepsListener = activity as HandleSignUpStepsListener
    }
}
