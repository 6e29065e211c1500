/*
 * Bottom sheet that collects a name and phone number, validates them, and hands them on through
 * DetailsListener. Once the view exists, initialise sets the country code picker's default country
 * from the device locale and links the picker to the phone field, so validity changes land in
 * isPhoneNoValid. The next button runs checkValidation, which shows a toast for the first failing
 * check. When every check passes, it gives the listener the name, the digits-only number and the
 * country code with a plus sign.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.ConfigurationCompat
import com.example.knowmoto.utils.CustomRoundBottomSheet
import com.hbb20.CountryCodePicker
import com.cyriren.driver.R
import kotlinx.android.synthetic.main.bottom_sheet_roadpickup.*

class BottomSheetRoadPickPhone : CustomRoundBottomSheet(), View.OnClickListener {
    // Set through setListener. If it is still null when validation passes, the entered details go
    // nowhere.
    var detailsListener: DetailsListener? = null

    // Only the picker's validity callback changes this flag, and it starts false, so a number
    // counts as invalid until the picker reports it valid.
    private var isPhoneNoValid = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_roadpickup, container, false)
    }

    fun setListener(detailsListener: DetailsListener) {
        this.detailsListener = detailsListener
    }

    // The synthetic view references exist only once the view has been created, so setup runs here
    // and not in onCreateView.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialise()
        clickListener()
    }

    private fun clickListener() {
        btnNext.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                com.movedriver.R.id.btnNext -> checkValidation()
            }
        }
    }

    // Checks run in order and stop at the first failure: empty name, then empty phone, then the
    // picker's validity flag.
    private fun checkValidation() {
        if (etName.text.length == 0) {
            Toast.makeText(
                activity, getString(R.string.valid_empty_username),
                Toast.LENGTH_LONG
            ).show()
        } else if (etPhone.text.length == 0) {
            Toast.makeText(
                activity, getString(R.string.valid_empty_phoneno),
                Toast.LENGTH_LONG
            ).show()
        } else if (!isPhoneNoValid) {
            Toast.makeText(
                activity, getString(R.string.valid_phoneno_not_valid),
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (detailsListener != null) {
                detailsListener?.getDetailAndOpenLocationScreen(
                    etName.text.toString(),
                    etPhone.text.toString().replace("[^0-9]".toRegex(), ""),
                    countryCodePicker.selectedCountryCodeWithPlus
                )
            }


        }
    }

    private fun initialise() {
        // The default country comes from the first locale of the system configuration, not the
        // app's, and the !! throws if no locale is returned.
        val currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        countryCodePicker?.setDefaultCountryUsingNameCode(currentLocale!!.country)
        // With auto formatting off, the field keeps exactly what the user types; non-digits are
        // filtered out only on submit.
        countryCodePicker?.setNumberAutoFormattingEnabled(false)
        countryCodePicker.setPhoneNumberValidityChangeListener(phoneNoValidationChangeListener)
        // Registering the field lets the picker check the number against the selected country and
        // fire the validity listener.
        countryCodePicker.registerCarrierNumberEditText(etPhone)
    }


    private val phoneNoValidationChangeListener: CountryCodePicker.PhoneNumberValidityChangeListener =
        object : CountryCodePicker.PhoneNumberValidityChangeListener {
            override fun onValidityChanged(isValidNumber: Boolean) {
                this@BottomSheetRoadPickPhone.isPhoneNoValid = isValidNumber
            }
        }

    interface DetailsListener {
        fun getDetailAndOpenLocationScreen(
            userName: String, phoneNumber: String,

            countryCode: String
        )
    }
}
