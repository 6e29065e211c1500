/*
 * Runs the sign-up code check: the user types a code into pinView, or the SMS Retriever fills it
 * in, and the presenter verifies it. The presenter is attached in onViewCreated and detached in
 * onDestroyView, and it answers through the View callbacks below. A successful verification stores
 * the token and profile in SharedPrefs, then checkStepForGoFurther picks the next screen from
 * accountStep. Resending waits for the Firebase instance ID token before it calls the presenter.
 */
package com.cyriren.driver.ui.signup.verifytop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.iid.FirebaseInstanceId
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.SignUpTravaDriverActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsFragment
import com.cyriren.driver.utils.sms.SmsListener
import com.cyriren.driver.utils.sms.SmsReceiver
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.getFormatFromDateUtc
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.QRCODE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.constants.STEP
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import io.fabric.sdk.android.services.common.CommonUtils
import kotlinx.android.synthetic.main.activity_otp.*
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class OtpFragment : Fragment(), VerifyOtpContract.View {

    /**
     * This is created in onViewCreated, so a showLoader call before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogIndeterminate: DialogIndeterminate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With resize mode, the window shrinks when the keyboard opens instead of the keyboard
        // covering the form.
        activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        return inflater.inflate(R.layout.activity_otp, container, false)
    }

    private fun startSmsRetriever() {
        // `activity!!` throws if the fragment is detached. The only caller is onViewCreated, where
        // the fragment is attached.
        val task = SmsRetriever.getClient(activity!!).startSmsRetriever()
        // The SMS listener is bound only after the retriever starts. If starting fails, the error
        // is just logged and the user must type the code.
        task.addOnSuccessListener {
            listenSms()
            Log.d("CodeActivity", "Sms listener started!")
        }
        task.addOnFailureListener { e -> Log.e("CodeActivity", "Failed to start sms retriever: ${e.message}") }
    }

    private fun listenSms() {
        SmsReceiver.bindListener(object : SmsListener {
            override fun onSuccess(code: String) {
                // The code sent by SmsReceiver replaces whatever the user has already typed.
                pinView.setText(code)
            }

            override fun onError() {
                Log.e("ERROR", "ERROR")
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pinView.isFocusable = true
        pinView.isFocusableInTouchMode = true
        pinView.requestFocus()

        // The presenter is attached before the click listeners exist, so no presenter call can
        // reach it unattached.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)

        pinView.setAnimationEnable(true)

        // A missing "phone_number" argument is formatted as the text "null" after the message.
        tvPhone.text = String.format(
                Locale.US, "%s %s", getString(R.string.enter_otp_msg),
                arguments?.getString("phone_number")
        )

        setListeners()
        startSmsRetriever()
    }

    private fun openKeyboardManually(context: Context, view: View) {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (inputManager is InputMethodManager) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setListeners() {
        btn_verify.setOnClickListener {
            // Validation
            if (pinView.text.toString().length < 4) {
                it.showSnack(getString(R.string.otp_validation_message))
                return@setOnClickListener
            }
            CommonUtils.hideKeyboard(context, view)
            val params = HashMap<String, String>()
            params["otp"] = pinView.text.toString()
            // The outcome arrives later through onApiSuccess, apiFailure or handleApiError.
            presenter.verifyOtp(params)
        }

        tvEditNumber.setOnClickListener {
            // Both the edit-number link and the back arrow return to the previous back stack
            // entry.
            fragmentManager?.popBackStackImmediate()
        }

        ivBack.setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }

        tvResend.setOnClickListener {
            // When no location is stored, both values are sent as "0.0".
            val latitude = SharedPrefs.with(activity).getFloat(Constants.LATITUDE, 0.0f)
            val longitude = SharedPrefs.with(activity).getFloat(Constants.LONGITUDE, 0.0f)

            val params = HashMap<String, String>()
            // Missing arguments are sent as empty strings rather than left out of the map.
            params["phone_code"] = arguments?.getString("phone_code") ?: ""
            params["phone_number"] = arguments?.getString("number") ?: ""
            params["timezone"] = TimeZone.getDefault().id
            params["latitude"] = latitude.toString()
            params["longitude"] = longitude.toString()

            val instanceId = FirebaseInstanceId.getInstance()
            // The resend request goes out only when the token lookup succeeds. If it fails,
            // nothing is sent and no message appears. A null result is sent as an empty fcm_id.
            instanceId.instanceId.addOnSuccessListener { instanceIdResult ->
                params["fcm_id"] = instanceIdResult?.token ?: ""
                presenter.sendOtpApiCall(params)
            }
        }
    }

    /**
     * This is created with the fragment, not the view, so the same presenter is re-attached each
     * time the view is recreated.
     */
    val presenter = VerifyOtpPresenter()

    private fun startTimer() {
        pinView.setText("")
        tvResend.text = ""
        tvResend.isEnabled = false
        countDownTimer.start()
    }

    private val countDownTimer = object : CountDownTimer(120000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tvResend?.text = Date(millisUntilFinished).getFormatFromDateUtc("mm:ss")
        }

        override fun onFinish() {
            tvResend?.text = getString(R.string.resend_otp)
            tvResend?.isEnabled = true
        }
    }


    private fun parseCode(message: String): String {
        val p = Pattern.compile("\\b\\d{4}\\b")
        val m = p.matcher(message)
        var code = ""
        while (m.find()) {
            code = m.group(0)
        }
        return code
    }

    override fun onApiSuccess(response: LoginModel?) {
        // The approval dialog appears only when approved is "0" and the user has a non-empty name.
        // In that case nothing is stored, and the method returns. An unapproved response with an
        // empty name falls through and is stored like an approved one.
        if (response?.appDetail?.approved == "0" && response.appDetail?.user?.name?.isNotEmpty() == true) {
            AlertDialogUtil.getInstance().createOkCancelDialog(activity, R.string.alert, R.string.approval_pending_msg, R.string.okay, 0, true
                    , object : AlertDialogUtil.OnOkCancelDialogListener {
                override fun onOkButtonClicked() {
                    // Pressing OK wipes every stored preference before sign-up starts again from
                    // scratch.
                    SharedPrefs.with(context).removeAllSharedPrefsChangeListeners();
                    SharedPrefs.with(context).removeAll()
                    (context as? Activity)?.finishAffinity()
                    context?.startActivity(Intent(context, SignupActivity::class.java))
                }

                override fun onCancelButtonClicked() {

                }
            }).show()
            return
        }
        // The global ACCESS_TOKEN is set before it is saved, so the saved key and the in-memory
        // value match. A missing token becomes "".
        ACCESS_TOKEN = response?.appDetail?.access_token ?: ""
        SharedPrefs.with(activity).save(PROFILE, response?.appDetail)
        SharedPrefs.with(activity).save(SERVICES, response)
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
        SharedPrefs.with(activity).save(QRCODE, "https://media.example/images/" + response?.appDetail?.qr_code)
        // A null accountStep is saved as the text "null" and is then routed by the else branch.
        SharedPrefs.with(context).save(STEP, response?.appDetail?.accountStep.toString())
        checkStepForGoFurther(response?.appDetail?.accountStep, response?.appDetail)
    }

    fun checkStepForGoFurther(accountStep: Int?, appDetail: AppDetail?) {
        // Steps 1, 2 and 3 all open SignUpTravaDriverActivity and close this screen. Every other
        // value, including null, is decided by category_id.
        when (accountStep) {
            1 -> {
                context?.startActivity(Intent(context, SignUpTravaDriverActivity::class.java))
                activity?.finish()
            }
            2 -> {
                context?.startActivity(Intent(context, SignUpTravaDriverActivity::class.java))
                activity?.finish()
            }
            3 -> {
                context?.startActivity(Intent(context, SignUpTravaDriverActivity::class.java))
                activity?.finish()
            }
            else -> {
                // A category_id of 0 leads to the bank details step. Any other value, including
                // null, records step "4" and opens HomeActivity.
                if (appDetail?.category_id == 0) {
                    activity?.finish()
                    startActivity(Intent(activity, AddBankDetailsFragment::class.java))
                } else {
                    SharedPrefs.with(context).save(STEP, "4")
                    activity?.finish()
                    startActivity(Intent(activity, HomeActivity::class.java))
                }
            }
        }
    }

    override fun onOtpApiSuccess(response: SendOtp?) {
        // A resend replaces the stored access token with the one in the SendOtp response, or with
        // "" if it has none.
        ACCESS_TOKEN = response?.access_token ?: ""
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
        this@OtpFragment.fabNext.showSnack(getString(R.string.otp_resent))
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        // fabNext anchors every error and resend snack in this fragment.
        fabNext.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // A null error message is shown as the text "null".
        fabNext.showSnack(error.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard is hidden as the view goes away, and the presenter is detached to pair with
        // attachView in onViewCreated.
        CommonUtils.hideKeyboard(context, view)
        presenter.detachView()
    }

}
