/*
 * A phone-number login screen that validates the entered number and asks the server to send an
 * OTP, then hands over to OtpFragment. On open it stores the last known location and
 * reverse-geocodes it to save a country code. Tapping proceed builds a request map with the phone,
 * timezone, location, app signature hash and Firebase instance token, and passes it to
 * LoginPresenter. The presenter reports back through showLoader, onApiSuccess, apiFailure or
 * handleApiError, so it is attached in onViewCreated and detached in onDestroyView. A language
 * popup saves the chosen language and restarts the app from MainActivity.
 */
package com.cyriren.driver.ui.signup.login

import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.firebase.iid.FirebaseInstanceId
import com.hbb20.CountryCodePicker
import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.driver.WebViewActivity
import com.cyriren.driver.ui.signup.verifytop.OtpFragment
import com.cyriren.driver.utils.getTermsAndCond
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.sms.AppSignatureHelper
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.Logger
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.Utils
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.LANGUAGE_CHANGED
import com.cyriren.utilities.constants.PREFS_LANGUAGE_ID
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.getLanguage
import com.cyriren.utilities.getLanguageId
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import kotlinx.android.synthetic.main.fragment_login.*
import java.util.HashMap
import java.util.TimeZone

/**
 * [Fragment] class used to enter phone number and validate it.
 * */
class LoginFragment : Fragment(), View.OnClickListener, LoginContract.View,
    LocationProvider.OnAddressListener {

    /**
     * Created in onViewCreated; showLoader must not run before then, since this lateinit would
     * still be unset.
     */
    private lateinit var dialogIndeterminate: DialogIndeterminate
    val presenter = LoginPresenter()
    /**
     * Built in onViewCreated; permission and activity results are forwarded to it so it can
     * continue its location requests.
     */
    private lateinit var locationProvider: LocationProvider

    /**
     * Null until initLanguagePicker builds it; openLangPicker does nothing while it is null.
     */
    private var langPickerPopup: ListPopupWindow? = null
    /**
     * Starts false and changes only when the country code picker calls the listener below, which
     * is registered in the proceed click handler.
     */
    private var isPhoneNoValid: Boolean = false

    private val phoneNoValidationChangeListener =
        object : CountryCodePicker.PhoneNumberValidityChangeListener {
            override fun onValidityChanged(isValidNumber: Boolean) {
                isPhoneNoValid = isValidNumber
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pan mode shifts the window so the focused phone field stays visible above the keyboard,
        // instead of resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before any listener is set, so presenter callbacks always have a
        // view to call.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        setListeners()
        locationProvider =
            LocationProvider.CurrentLocationBuilder(activity, this).build()
        // With no location, 0.0 is saved and geocoded; the address result arrives later in
        // getAddress.
        locationProvider.getLastKnownLocation { location ->
            SharedPrefs.with(activity)
                .save(Constants.LATITUDE, location?.latitude ?: 0.0)
            SharedPrefs.with(activity)
                .save(Constants.LONGITUDE, location?.longitude ?: 0.0)
            locationProvider.getAddressFromLatLng(
                location?.latitude ?: 0.0, location?.longitude ?: 0.0,
                this
            )
        }

        val language = LocaleManager.getLanguage(activity)
        // Language ids are 1-based and the array is 0-based, so id 1 maps to index 0.
        var languageIndex = getLanguageId(language) - 1
        tvChangeLanguage.text = resources.getStringArray(R.array.new_language_list).get(languageIndex)
        // The terms text is appended last so that setSpan can colour and underline it from its
        // start to the end of the text.
        textView.text = getString(R.string.agree_to) + " "+ getString(R.string.terms_and_condition)
        setSpan()
        initLanguagePicker(tvChangeLanguage)
    }

    private fun setSpan() {
        var string = SpannableString(textView.text)
        string.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.colorPrimary)),
            textView.text.indexOf(getString(R.string.terms_and_condition)),
            textView.text.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        val underlineSpan = UnderlineSpan()
        // The text is replaced only after both spans are on the copy.
        underlineSpan.let {
            string.setSpan(
                it, textView.text.indexOf(getString(R.string.terms_and_condition)), textView.text.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            textView.text = string
        }
    }


    override fun getAddress(address: String, result: List<Address>) {
        // Only the first geocoder result is used; an empty list leaves any saved country code
        // unchanged.
        if (result.size != 0)
            SharedPrefs.with(activity)
                .save(Constants.COUNTRY_CODE, result.get(0).countryCode)
    }

    /**
     * function to set listeners on UI components.
     * */
    private fun setListeners() {
        // Every one of these views is routed to onClick below.
        fabNext.setOnClickListener(this)
        btn_proceed.setOnClickListener(this)
        tvChangeLanguage.setOnClickListener(this)
        textView.setOnClickListener(this)
        img_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
            R.id.tvChangeLanguage -> {
                openLangPicker()
            }
            R.id.textView ->{
                // The terms URL depends on the saved language id, which defaults to 1 when none is
                // stored.
                startActivity(Intent(activity, WebViewActivity::class.java)
                    .putExtra("EXTRA_URL", getTermsAndCond(SharedPrefs.get().getInt(PREFS_LANGUAGE_ID,1)))
                    .putExtra("EXTRA_TITLE",getString(R.string.terms_and_condition)))
            }
            R.id.img_back -> {
                // Closes this activity and every activity below it in the same task.
                activity?.finishAffinity()
            }
            R.id.btn_proceed -> {
                val phoneNo = etPhone.text.toString().trim()
                // The number field and the validity listener are registered again on every tap,
                // before the checks below read isPhoneNoValid.
                countryCodePicker.registerCarrierNumberEditText(etPhone)
                countryCodePicker.setPhoneNumberValidityChangeListener(phoneNoValidationChangeListener)
                // Spaces and hyphens are removed only for the length check; for example, "98
                // 765-4321" becomes "987654321", 9 digits, which passes the 6 to 15 range.
                var phone: String = phoneNo.replace(" ", "").replace("-", "")
                val appSignatureHelper = AppSignatureHelper(activity!!)
                // The checks run in order: empty or not phone-like, then too short, then too long,
                // then rejected by the picker. The first failure sets the error and stops.
                if (!isValidPhoneNumber(etPhone.text.toString().trim())) {
                    invalidString(etPhone, getString(R.string.error_empty_phone_number))
                } else if (phone.length < 6) {
                    invalidString(etPhone, getString(R.string.error_invalid_phone))
                } else if (phone.length > 15) {
                    invalidString(etPhone, getString(R.string.error_invalid_phone))
                } else if (!isPhoneNoValid) {
                    invalidString(etPhone, getString(R.string.error_empty_phone_number))
                } else {
                    // Here latitude and longitude are saved as Floats under the same keys that
                    // onViewCreated fills with Doubles.
                    locationProvider.getLastKnownLocation { location ->
                        SharedPrefs.with(activity).save(
                            Constants.LATITUDE,
                            location?.latitude?.toFloat() ?: 0.0f
                        )
                        SharedPrefs.with(activity)
                            .save(Constants.LONGITUDE, location?.longitude?.toFloat() ?: 0.0f)
                        val instanceMap: HashMap<String, String> = HashMap()
                        val phoneCode =
                            countryCodePicker.selectedCountryCodeWithPlus
                        instanceMap["phone_code"] = phoneCode
                        // Only digits are kept; for example, "(987) 654-3210" is sent as
                        // "9876543210".
                        instanceMap["phone_number"] =
                            etPhone.text.toString().replace("[^0-9]".toRegex(), "")
                        instanceMap["timezone"] = TimeZone.getDefault().id
                        instanceMap["latitude"] = (location?.latitude ?: 0.0).toString()
                        instanceMap["longitude"] = (location?.longitude ?: 0.0).toString()
                        // Sends the string form of whatever appSignatures returns.
                        instanceMap["hash_code"] = appSignatureHelper.appSignatures.toString()
                        // The success and failure listeners are attached to two separate
                        // instanceId tasks. The network check runs only once a token result has
                        // arrived, and fcm_id is empty if that result is null.
                        FirebaseInstanceId.getInstance().instanceId
                            .addOnSuccessListener { instanceIdResult ->
                                instanceMap["fcm_id"] = instanceIdResult?.token ?: ""
                                if (CheckNetworkConnection.isOnline(activity)) {
                                    presenter.sendOtpApiCall(instanceMap)
                                } else {
                                    CheckNetworkConnection.showNetworkError(btn_proceed)
                                }
                            }
                        FirebaseInstanceId.getInstance().instanceId
                            .addOnFailureListener { exception ->
                                Logger.e("FirebaseInstanceId", exception.message ?: "")
                                // This callback can arrive after the view is gone, so the
                                // synthetic view reference is checked for null first.
                                if (fabNext != null) {
                                    fabNext.showSWWerror()
                                }
                            }
                    }

                }
            }
        }
    }

    fun isValidPhoneNumber(target: CharSequence): Boolean {
        // Empty text fails at once; otherwise the whole text must match the platform's general
        // phone pattern.
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target)
            .matches()
    }

    /**
     * function used to set error messages on EditText.
     *
     * @param editText
     * EditText on which the error is shown
     *
     * @param errorMsg
     * Error message for EditText
     * */
    fun invalidString(editText: EditText, errorMsg: String) {
        // Shows the message on the field and moves focus to it, so the user sees which input
        // failed.
        editText.error = errorMsg
        editText.requestFocus()
    }


    private fun initLanguagePicker(anchorView: View) {
        langPickerPopup = ListPopupWindow(anchorView.context)
        langPickerPopup?.setAdapter(
            context?.let {
                ArrayAdapter(
                    it,
                    R.layout.support_simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.new_language_list)
                )
            }
        )
        langPickerPopup?.setModal(true)
        langPickerPopup?.setAnchorView(anchorView)
        langPickerPopup?.setWidth(ListPopupWindow.WRAP_CONTENT)
        langPickerPopup?.setHeight(ListPopupWindow.WRAP_CONTENT)
        // Preselects the current language, using the same id-minus-one mapping as onViewCreated.
        langPickerPopup?.setSelection(getLanguageId(LocaleManager.getLanguage(activity)) - 1)
        Logger.e("langId",getLanguageId(LocaleManager.getLanguage(activity)) - 1)
        langPickerPopup?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Converts the 0-based list position back to a 1-based language id.
                var languageId = position + 1
                // Picking the language already in use only dismisses the popup; any other choice
                // saves the new id, sets the changed flag and restarts.
                if (LocaleManager.getLanguage(activity) != getLanguage(languageId)) {
                    SharedPrefs.get().save(PREFS_LANGUAGE_ID, languageId)
                    SharedPrefs.get().save(LANGUAGE_CHANGED,true)
                    setNewLocale(getLanguage(languageId), true)
                }
                langPickerPopup?.dismiss()
            }
        })
    }

    private fun openLangPicker() {
        langPickerPopup?.show()
    }

    /**
     * Applies the locale, starts MainActivity in a fresh cleared task, and, when restartProcess is
     * true, ends the process so everything restarts under the new locale. It returns true only
     * when the process keeps running.
     */
    private fun setNewLocale(language: String, restartProcess: Boolean): Boolean {
        LocaleManager.setNewLocale(activity, language)
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        if (restartProcess) {
            System.exit(0)
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The superclass handler runs first, then the results are forwarded to the location
        // provider.
        locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun onApiSuccess(response: SendOtp?) {
        // Updates the shared ACCESS_TOKEN value, or sets it to empty when the response has none,
        // and then persists it.
        ACCESS_TOKEN = response?.access_token ?: ""
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
        // Cached profile and services are cleared so that data from an earlier login is not
        // reused.
        SharedPrefs.with(activity).remove(PROFILE)
        SharedPrefs.with(activity).remove(SERVICES)
        val fragment = OtpFragment()
        val bundle = Bundle()
        val phoneCode =
            countryCodePicker.selectedCountryCodeWithPlus
        // Joins the code and the digits with a hyphen, for example "+91-9876543210"; code and
        // digits are also passed separately below.
        bundle.putString(
            "phone_number",
            phoneCode + "-" + etPhone.text.toString().replace("[^0-9]".toRegex(), "")
        )
        bundle.putString("phone_code", countryCodePicker.selectedCountryCodeWithPlus)
        bundle.putString("number", etPhone.text.toString().replace("[^0-9]".toRegex(), ""))
        // A missing otp becomes the literal string "null".
        bundle.putString("otp", response?.otp.toString())
        bundle.putString("access_token", response?.access_token)
        fragment.arguments = bundle
        // Swaps this screen for OtpFragment in the container, tagged with its simple class name;
        // nothing happens when there is no activity.
        activity?.supportFragmentManager?.let { manager ->
            Utils.replaceFragment(
                manager, fragment, R.id.container,
                OtpFragment::class.java.simpleName
            )
        }
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        fabNext.showSnack(getString(R.string.sww_error))
    }

    override fun handleApiError(code: Int?, errorBody: String?) {
        // Shows the server's error body as it is, or the generic message when the body is null.
        fabNext.showSnack(errorBody ?: getString(R.string.sww_error))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here stops the presenter from calling into a view that no longer exists.
        presenter.detachView()
    }
}
