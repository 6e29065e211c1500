/*
 * Collects a driver's name, an optional organization and an optional profile photo, then hands
 * them to the presenter as one request. Two checkable options switch between no organization and a
 * spinner of organizations. The organizations are fetched lazily the first time the spinner is
 * shown. A permission-gated picker returns a camera or gallery image through onActivityResult,
 * which records its path for the request. On success the returned token and profile are saved to
 * shared preferences. The presenter is attached to the view in onViewCreated and detached in
 * onDestroyView.
 */
package com.cyriren.driver.ui.signup.enterdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.ImageUtils
import com.cyriren.driver.R
import com.cyriren.driver.utils.EmojiExcludeFilter
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.webservices.models.Organization
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PROFILE

import java.io.File

import kotlinx.android.synthetic.main.fragment_add_personal_details.view.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates getStorageWithPermissionCheck and the two-argument
 * onRequestPermissionsResult from the annotated methods below.
 */
@RuntimePermissions
class AddPersonalDetailsFragment : Fragment(), AddPersonalDetailsContract.View {

    /**
     * Created once with the fragment, so the same presenter outlives view recreation and is only
     * re-attached.
     */
    private val presenter: AddPersonalDetailsPresenter = AddPersonalDetailsPresenter()

    private lateinit var dialogIndeterminate: DialogIndeterminate

    /**
     * Zero stands for no organization and is sent like this in the request.
     */
    private var organizationId: Long = 0

    /**
     * Spinner positions are resolved against this list.
     */
    private var listOrg: ArrayList<Organization> = ArrayList()

    /**
     * An empty path means no photo was picked, and the request then omits profile_pic.
     */
    private var pathFrontImage = ""

    override fun onOrgsSuccess(listOrg: java.util.ArrayList<Organization>) {

        // Only the first list received is stored, so positions keep pointing into that list.
        if (this.listOrg.isEmpty()) {
            this.listOrg = listOrg
        }

        // Without an activity the adapter is null, and the spinner is left with no adapter.
        val organizationAdapter = activity?.let {
            ArrayAdapter<Organization>(
                it,
                android.R.layout.simple_spinner_item,
                listOrg
            )
        }

        organizationAdapter?.setDropDownViewResource(R.layout.item_capacity)
        requireView().spinner.adapter = organizationAdapter

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_personal_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        requireView().etName.filters = arrayOf<InputFilter>(EmojiExcludeFilter())

        dialogIndeterminate = DialogIndeterminate(activity)

        // setListeners below checks textView5 and hides the organization views again, so after
        // onViewCreated the no-organization option is always the one shown.
        if (requireView().textView6.isChecked) {
            setViewsOnOrganization(View.VISIBLE)
        } else {
            setViewsOnOrganization(View.GONE)
        }

        setListeners()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    private fun setListeners() {

        requireView().textView5.isChecked = true
        setViewsOnOrganization(View.GONE)

        // Clearing the id here keeps a previously chosen organization out of the next request.
        requireView().textView5.setOnClickListener {
            organizationId = 0
            requireView().textView6.isChecked = false
            requireView().textView5.isChecked = true

            setViewsOnOrganization(View.GONE)
        }

        requireView().textView6.setOnClickListener {
            requireView().textView5.isChecked = false
            requireView().textView6.isChecked = true

            setViewsOnOrganization(View.VISIBLE)

            // Organizations are fetched only until a list has arrived. Later toggles reuse it, and
            // the organization the spinner still shows, which fires no new selection.
            if (listOrg.isEmpty()) {
                presenter.getOrganization()
            } else {
                organizationId = listOrg[requireView().spinner.selectedItemPosition].organisationId?.toLong() ?: 0
            }

        }

        requireView().fabNext.setOnClickListener {

            // Trimming makes a name of only spaces fail the empty check.
            val name = requireView().etName.text.toString().trim()

            when {
                name.isEmpty() -> {
                    requireView().fabNext.showSnack(getString(R.string.name_empty_validation_message))
                }
                // The two requests differ only in profile_pic; the else branch lets
                // RequestPersonalDetails supply its own default for it.
                pathFrontImage.isNotEmpty() -> {
                    val request = RequestPersonalDetails(
                        name = name,
                        organisation_id = organizationId,
                        profile_pic = pathFrontImage
                    )
                    presenter.addPersonalDetails(request)
                }
                else -> {
                    val request = RequestPersonalDetails(
                        name = name,
                        organisation_id = organizationId
                    )
                    presenter.addPersonalDetails(request)
                }
            }
        }
        // This pops every back-stack entry down to and including the one named "backstack".
        requireView().ivProfile.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        requireView().imageView2.setOnClickListener {
            // The generated call runs getStorage once both permissions are granted and otherwise
            // asks for them, showing the rationale when needed.
            getStorageWithPermissionCheck()
        }

        requireView().spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: android.view.View?,
                position: Int,
                id: Long
            ) {
                // A null organisationId falls back to 0, the same value used for no organization.
                organizationId = listOrg[position].organisationId?.toLong() ?: 0
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

    }

    /**
     * The label and spinner are always shown or hidden together.
     */
    private fun setViewsOnOrganization(visibility: Int) {
        requireView().textView7.visibility = visibility
        requireView().spinner.visibility = visibility
    }

    /**
     * The token goes into the shared ACCESS_TOKEN first, so later calls use it, and then into
     * preferences; a missing token becomes an empty string.
     */
    override fun onApiSuccess(response: ResponseCommon?) {
        ACCESS_TOKEN = response?.appDetail?.access_token ?: ""
        SharedPrefs.with(context).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)

        // The response object itself is changed, so the saved profile keeps only services in
        // categories 1, 4 or 7.
        response?.services = response?.services?.filter {
            it.category_id == 1 || it.category_id == 4 || it.category_id == 7
        }
        SharedPrefs.with(activity).save(PROFILE, response)
    }

    override fun showLoader(isLoading: Boolean) {
        // The loader dialog is created in onViewCreated, so this must not run before that.
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        requireView().fabNext.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // A null error message shows up as the text "null".
        requireView().fabNext.showSnack(error.toString())
    }

    @NeedsPermission(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Only the generated permission code calls this, after the grant.
     */
    fun getStorage() {
        ImageUtils.displayImagePicker(this)
    }

    @OnShowRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * The dialog gets the request so the user's choice can resume or cancel the permission prompt.
     */
    fun showStorageRationale(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(
            requireView().imageView2.context,
            R.string.permission_required_to_select_image,
            request
        )
    }

    @OnNeverAskAgain(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * When the user has blocked the prompt, only the app settings can grant the permissions.
     */
    fun onNeverAskAgainRationale() {
        PermissionUtils.showAppSettingsDialog(
            requireView().imageView2.context,
            R.string.permission_required_to_select_image
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The generated overload matches the request code and routes the result to getStorage, the
        // rationale or the never-ask-again handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK, such as a cancelled picker, leaves both the preview and
        // pathFrontImage unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera capture
                1 -> {

                    // The camera image is read back from ImageUtils.getFile, previewed with a
                    // circle crop, and its absolute path is kept for upload.
                    val file = ImageUtils.getFile(activity)
                    Glide.with(requireView().imageView2.context)
                        .setDefaultRequestOptions(RequestOptions().circleCrop())
                        .load(file).into(requireView().imageView2)
                    pathFrontImage =
                        file.absolutePath
                }
                // gallery pick
                2 -> if (data != null) {
                    // A gallery result without data changes nothing; with data, any earlier path
                    // is replaced.
                    val imageUri: Uri? = data.data

                    // Without a URI, or one that cannot be read, Glide is given null and the preview
                    // and the path are cleared.
                    val fileImage: File? = if (imageUri != null) {
                        ImageUtils.getImagePathFromGallery(activity, imageUri)
                    } else {
                        null
                    }

                    Glide.with(requireView().imageView2.context)
                        .setDefaultRequestOptions(RequestOptions().circleCrop())
                        .load(fileImage).into(requireView().imageView2)

                    pathFrontImage = fileImage?.absolutePath ?: ""
                }
            }
        }
    }

    /**
     * Only the superclass is called, so no state is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
