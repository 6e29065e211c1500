/*
 * Collects the last signup step: a full name, a profile photo, front and back ID photos and three
 * lists of proof-document images (address, billing, obligation), then sends them through
 * AddFinalStepDetailsPresenter. Each tappable image or upload area sets one of the is* flags and
 * asks for camera and storage permissions; onActivityResult then reads those flags to decide which
 * preview, path field or list receives the picked file. The presenter reports back through the
 * contract View methods. On success the fragment either shows an approval-pending dialog that
 * resets to SignupActivity, or stores the token and profile and tells the host activity which
 * account step comes next.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.ui.signup.HandleSignUpStepsListener
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.webservices.models.DocFilesPOJO
import com.cyriren.driver.webservices.models.RequestFinalStepDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PROFILE

import kotlinx.android.synthetic.main.fragment_add_final_step_details.view.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import java.io.File

/**
 * Permission-gated calls go through the PermissionsDispatcher *WithPermissionCheck functions, and
 * onRequestPermissionsResult forwards results to it.
 */
@RuntimePermissions
class AddFinalStepDetailsFragment : Fragment(), AddFinalStepDetailsContract.View,
  DocFilesAdapter.OnRemoveDocFileListener {

  private val presenter = AddFinalStepDetailsPresenter()
  /**
   * Created in onViewCreated, so showLoader must not run before the view exists.
   */
  private lateinit var dialogIndeterminate: DialogIndeterminate
  /**
   * Set in onAttach from the host activity.
   */
  private lateinit var signUpStepsListener: HandleSignUpStepsListener
  private var pathBackImage = ""
  private var pathFrontImage = ""
  private var pathUserProfile = ""
  private var pathAddressProof = ""
  private var pathBillingProof = ""
  private var pathObligationProof = ""
  /**
   * The five flags record which slot the next picked image belongs to, and the click listeners set
   * them before the picker opens. When all five are false, the image goes to the back ID slot.
   */
  private var isFrontPic = true
  private var isUserPic = true
  private var isAddressProof = true
  private var isBillingProof = true
  private var isObligationProof = true
  private var addressProofDocImages: DocFilesAdapter? = null
  private var billingProofDocImages: DocFilesAdapter? = null
  private var obligationDocImages: DocFilesAdapter? = null
  /**
   * These lists are sent as they stand in the request. Items are appended after a pick and removed
   * by onRemoveDocFile, and the matching adapter is notified after each change.
   */
  private val addressProofImageList = ArrayList<DocFilesPOJO>()
  private val billingProofImageList = ArrayList<DocFilesPOJO>()
  private val obligationImageList = ArrayList<DocFilesPOJO>()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_add_final_step_details, container, false)
  }

  /**
   * The presenter is attached before any listener can trigger a request, and the loader dialog is
   * created before the presenter can call showLoader.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    presenter.attachView(this)
    dialogIndeterminate = DialogIndeterminate(activity)

    setListeners()
    setDocAdapter()
  }

  /**
   * The type tags "address", "bill" and "obligation" passed here must match the strings tested in
   * onRemoveDocFile, or removals from that adapter are ignored. activity!! requires the fragment
   * to be attached.
   */
  private fun setDocAdapter(){
    addressProofDocImages = DocFilesAdapter(
      addressProofImageList,
      this,
      activity!!,
      "address"
    )
    billingProofDocImages = DocFilesAdapter(
      billingProofImageList,
      this,
      activity!!,
      "bill"
    )
    obligationDocImages = DocFilesAdapter(
      obligationImageList,
      this,
      activity!!,
      "obligation"
    )
    requireView().rv_addressProof_list.layoutManager = LinearLayoutManager(requireView().rv_addressProof_list.context)
    requireView().rv_addressProof_list.adapter = addressProofDocImages
    requireView().rv_billingProof_list.layoutManager = LinearLayoutManager(requireView().rv_billingProof_list.context)
    requireView().rv_billingProof_list.adapter = billingProofDocImages
    requireView().rv_obligation_list.layoutManager = LinearLayoutManager(requireView().rv_obligation_list.context)
    requireView().rv_obligation_list.adapter = obligationDocImages
  }

  /**
   * Detaching the presenter here keeps it from calling back into a view that no longer exists.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    presenter.detachView()
  }

  private fun setListeners() {
    // Each upload target clears every other flag and sets its own, so exactly one slot, or none
    // for the back ID, is chosen for the next result.
    requireView().imgUser.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = false
        isUserPic = true
        isAddressProof = false
        isBillingProof = false
        isObligationProof = false
        checkPermissionStatusWithPermissionCheck()
      }

    })

    requireView().imgIDFront.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = true
        isUserPic = false
        isAddressProof = false
        isBillingProof = false
        isObligationProof = false
        checkPermissionStatusWithPermissionCheck()
      }

    })

    // All five flags are false here, so the else branches in onActivityResult route the result to
    // imgIDBack.
    requireView().imgIDBack.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = false
        isUserPic = false
        isAddressProof = false
        isBillingProof = false
        isObligationProof = false
        checkPermissionStatusWithPermissionCheck()
      }

    })


    requireView().constUploadAddressProof.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = false
        isUserPic = false
        isAddressProof = true
        isBillingProof = false
        isObligationProof = false
        checkPermissionStatusWithPermissionCheck()
      }

    })

    requireView().constUploadBillingProof.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = false
        isUserPic = false
        isAddressProof = false
        isBillingProof = true
        isObligationProof = false
        checkPermissionStatusWithPermissionCheck()
      }

    })

    requireView().constUploadObligation.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        isFrontPic = false
        isUserPic = false
        isAddressProof = false
        isBillingProof = false
        isObligationProof =true
        checkPermissionStatusWithPermissionCheck()
      }

    })

    // Removing a front or back ID image restores the placeholder and blanks its path, so
    // checkValidations sends an empty path for that side.
    requireView().imgCloseFrontID.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        requireView().imgIDFront.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_add_bg))
        requireView().imgCloseFrontID.visibility = View.GONE
        pathFrontImage = ""
      }

    })
    requireView().imgCloseBackID.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        requireView().imgIDBack.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_add_bg))
        requireView().imgCloseBackID.visibility = View.GONE
        pathBackImage = ""
      }

    })

    // Only the single-path field and the label are cleared here; images already added to
    // addressProofImageList stay in the list and are still sent.
    requireView().imgFileAddressCancel.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        requireView().txtToBeUploadedAddress.visibility = View.GONE
        requireView().constUploadedAddress.visibility = View.GONE
        pathAddressProof = ""

      }

    })

    requireView().imgFileBillingCancel.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        requireView().txtToBeUploadedBilling.visibility = View.GONE
        requireView().constUploadedAddress.visibility = View.GONE
        pathBillingProof = ""

      }

    })

    requireView().imgFileObligationCancel.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        requireView().txtToBeUploadedObligation.visibility = View.GONE
        requireView().constUploadedObligation.visibility = View.GONE
        pathObligationProof = ""

      }

    })

  }

  /**
   * Only the name and the profile photo are required. The ID photos and document lists are sent
   * even when they are empty. The network check comes last, so input errors show up even when
   * offline.
   */
  fun checkValidations() {
    if (requireView().edtFullName.text.isNullOrEmpty()) {
      showSnack(
        requireView().edtFullName,
        getString(R.string.please_enter_full_name)
      )
    } else if (pathUserProfile.isEmpty()) {
      showSnack(
        requireView().edtFullName,
        getString(R.string.select_user_profile)
      )
    } else {
      if (CheckNetworkConnection.isOnline(activity)) {
        presenter.addDetails(
          RequestFinalStepDetails(
            requireView().edtFullName.text.toString(),
            pathUserProfile,
            pathFrontImage,
            pathBackImage,
            addressProofImageList,
            billingProofImageList,
            obligationImageList
          )
        )
      } else
        CheckNetworkConnection.showNetworkError(requireView().edtFullName)
    }
  }

  /**
   * Example: approved == "0" with a non-empty user name leads to the pending dialog. Any other
   * approved value, an empty name or a null response takes the else branch.
   */
  override fun onApiSuccess(response: ResponseCommon?) {

    if (response?.appDetail?.approved == "0" && response.appDetail.user?.name?.isNotEmpty() == true) {
      // The cancel resource id is 0 and the last flag is false, so the dialog is built with only
      // an OK action.
      AlertDialogUtil.getInstance().createOkCancelDialog(
        activity,
        R.string.alert, R.string.approval_pending_msg,
        R.string.okay, 0, false,
        object : AlertDialogUtil.OnOkCancelDialogListener {
          override fun onOkButtonClicked() {
            // Change listeners are removed before the stored values are cleared. The task stack is
            // then finished and SignupActivity is started from scratch.
            SharedPrefs.with(context).removeAllSharedPrefsChangeListeners()
            SharedPrefs.with(context).removeAll()
            (context as? Activity)?.finishAffinity()
            context?.startActivity(
              Intent(
                context,
                SignupActivity::class.java
              )
            )
          }

          override fun onCancelButtonClicked() {}
        }).show()
    } else {
      // ACCESS_TOKEN is global state, so it is updated in memory and persisted under
      // ACCESS_TOKEN_KEY. This way later requests see the new token without reloading preferences.
      ACCESS_TOKEN = response?.appDetail?.access_token ?: ""
      SharedPrefs.with(context).save(
        ACCESS_TOKEN_KEY,
        ACCESS_TOKEN
      )
      SharedPrefs.with(activity).save(PROFILE, response?.appDetail)
      // The step value from the response is passed with this fragment's class name, so the host
      // can tell which step finished.
      signUpStepsListener.onApiSuccess(
        AddFinalStepDetailsFragment::class.java.simpleName,
        response?.appDetail?.accountStep
      )
    }
  }

  override fun showLoader(isLoading: Boolean) {
    dialogIndeterminate.show(isLoading)
  }

  override fun apiFailure() {
    requireView().edtFullName.showSWWerror()
  }

  /**
   * A null error becomes the text "null" through toString().
   */
  override fun handleApiError(code: Int?, error: String?) {
    showSnack(requireView().edtFullName, error.toString())
  }

  // Image picking and permission handling

  @NeedsPermission(
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  )
  /**
   * Runs only once all three permissions are granted. It opens the picker, whose result comes back
   * in onActivityResult with request code 1 or 2.
   */
  fun checkPermissionStatus() {
    ImageUtils.displayImagePicker(this)

  }

  @OnPermissionDenied(
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  )
  fun onCameraPermissionDenied() {
    Toast.makeText(
      activity,
      R.string.allow_camera_and_storage_permission,
      Toast.LENGTH_LONG
    ).show()
  }

  @OnNeverAskAgain(
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  )
  /**
   * Permanently denied permissions cannot be requested again, so the user is sent to the app
   * settings dialog instead.
   */
  fun onCameraNeverAskAgain() {
    PermissionUtils.showAppSettingsDialog(requireView().imgUser.context, R.string.permission_never_ask_again_camera)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    // Passes the result to the PermissionsDispatcher extension, which calls checkPermissionStatus,
    // onCameraPermissionDenied or onCameraNeverAskAgain.
    onRequestPermissionsResult(
      requestCode,
      grantResults
    )
  }

  /**
   * Cancelled results are ignored, so the flags and paths keep their earlier values. The flags are
   * checked in a fixed order: front ID, user photo, address, billing, obligation, and last the
   * back ID.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    var selectedImgPath: File?
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        // Picture taken with the camera
        1 -> {
          // The file comes from ImageUtils.getFile rather than from the intent data, so no null
          // check on data is done in this branch.
          val cameraFile = ImageUtils.getFile(activity)
          if (isFrontPic) {
            Glide.with(requireView().imgIDFront.context)
              .setDefaultRequestOptions(RequestOptions())
              .load(cameraFile).into(requireView().imgIDFront)
            pathFrontImage = cameraFile.absolutePath
            requireView().imgCloseFrontID.visibility = View.VISIBLE

          } else if (isUserPic) {
            Glide.with(requireView().imgUser.context)
              .setDefaultRequestOptions(RequestOptions())
              .load(cameraFile).into(requireView().imgUser)
            pathUserProfile = cameraFile.absolutePath
          } else if (isAddressProof) {
            // Each camera shot is appended, so a list can hold several images. The single path
            // field keeps only the latest one.
            addressProofImageList.add(DocFilesPOJO(cameraFile))
            addressProofDocImages?.notifyDataSetChanged()
            pathAddressProof = cameraFile.absolutePath
            requireView().txtToBeUploadedAddress.visibility = View.VISIBLE
          } else if (isBillingProof) {
            billingProofImageList.add(DocFilesPOJO(cameraFile))
            billingProofDocImages?.notifyDataSetChanged()
            pathBillingProof = cameraFile.absolutePath
            requireView().txtToBeUploadedBilling.visibility = View.VISIBLE
          } else if (isObligationProof) {
            obligationImageList.add(DocFilesPOJO(cameraFile))
            obligationDocImages?.notifyDataSetChanged()
            pathObligationProof = cameraFile.absolutePath
            requireView().txtToBeUploadedObligation.visibility = View.VISIBLE
          } else {
            Glide.with(requireView().imgIDBack.context)
              .setDefaultRequestOptions(RequestOptions())
              .load(cameraFile).into(requireView().imgIDBack)
            pathBackImage = cameraFile.absolutePath
            requireView().imgCloseBackID.visibility = View.VISIBLE

          }
        }

        // Picture selected from the gallery
        2 -> {
          // A null intent means nothing is applied, and the selected slot stays unchanged.
          if (data != null) {

            // This is null when the intent has no Uri or when ImageUtils cannot resolve it to a
            // file.
            selectedImgPath = data.data?.let {
              ImageUtils.getImagePathFromGallery(
                activity,
                it
              )
            }
            if (isFrontPic) {
              Glide.with(requireView().imgIDFront.context)
                .setDefaultRequestOptions(RequestOptions())
                .load(selectedImgPath)
                .into(requireView().imgIDFront)
              pathFrontImage = selectedImgPath?.absolutePath.toString()
              requireView().imgCloseFrontID.visibility = View.VISIBLE
            } else if (isUserPic) {
              Glide.with(requireView().imgUser.context)
                .setDefaultRequestOptions(RequestOptions())
                .load(selectedImgPath)
                .into(requireView().imgUser)
              // An unresolved gallery pick leaves pathUserProfile empty, so checkValidations keeps
              // asking for a profile photo.
              pathUserProfile = selectedImgPath?.absolutePath ?: ""
            } else if (isAddressProof) {
              // Only a resolved file is added to the list
              selectedImgPath?.let { addressProofImageList.add(DocFilesPOJO(it)) }
              addressProofDocImages?.notifyDataSetChanged()
              pathAddressProof = selectedImgPath?.absolutePath ?: ""
              requireView().txtToBeUploadedAddress.visibility = View.VISIBLE
            } else if (isBillingProof) {
              selectedImgPath?.let { billingProofImageList.add(DocFilesPOJO(it)) }
              billingProofDocImages?.notifyDataSetChanged()
              pathBillingProof = selectedImgPath?.absolutePath ?: ""
              requireView().txtToBeUploadedBilling.visibility = View.VISIBLE
            } else if (isObligationProof) {
              selectedImgPath?.let { obligationImageList.add(DocFilesPOJO(it)) }
              obligationDocImages?.notifyDataSetChanged()
              pathObligationProof = selectedImgPath?.absolutePath ?: ""
              requireView().txtToBeUploadedObligation.visibility = View.VISIBLE
            } else {
              Glide.with(requireView().imgIDBack.context)
                .setDefaultRequestOptions(RequestOptions())
                .load(selectedImgPath)
                .into(requireView().imgIDBack)
              pathBackImage = selectedImgPath?.absolutePath ?: ""
              requireView().imgCloseBackID.visibility = View.VISIBLE
            }
          }
        }

      }
    }
  }

  /**
   * The position comes from the adapter and must be inside the list, because removeAt throws
   * otherwise. An unknown type string changes nothing.
   */
  override fun onRemoveDocFile(position: Int, type: String) {
    if (type == "address") {
      addressProofImageList.removeAt(position)
      addressProofDocImages?.notifyDataSetChanged()
    }else if (type == "bill") {
      billingProofImageList.removeAt(position)
      billingProofDocImages?.notifyDataSetChanged()
    }else if (type == "obligation") {
      obligationImageList.removeAt(position)
      obligationDocImages?.notifyDataSetChanged()
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host activity must implement HandleSignUpStepsListener, or this cast throws when the
    // fragment is attached.
    signUpStepsListener = activity as HandleSignUpStepsListener
  }
}
