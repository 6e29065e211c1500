/*
 * Settings screen where the driver can toggle push notifications, pick an app language from a
 * popup list, and open terms, privacy and about pages in a web view. The switch and the language
 * popup both send their choice through the presenter. The language is written to preferences
 * first, and the locale is applied and the process restarted from MainActivity only when the
 * server accepts it. On an error reply or a network failure, the stored language id is set back to
 * the last committed one and the popup is rebuilt. Popup positions start at 0 and language ids
 * start at 1, so each conversion adds or subtracts one.
 */
package com.cyriren.driver.ui.home.sidemenu.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow

import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.driver.WebViewActivity
import com.cyriren.driver.utils.getTermsAndCond
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.getLanguage
import com.cyriren.utilities.getLanguageId
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.LANGUAGE_CHANGED
import com.cyriren.utilities.constants.PREFS_LANGUAGE_ID
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity(), View.OnClickListener, SettingsContract.View {

    // Popup position of the language currently in use. When an update fails, it is written back to
    // preferences as position + 1.
    private var selectedLanguagePosition: Int = 0
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var presenter = SettingsPresenter()
    // Popup position the user picked last. When the server replies, it is compared with the
    // current locale to decide whether to restart.
    private var tempLanguagePosition: Int = 0
    private var langPickerPopup: ListPopupWindow? = null

    override fun onSettingsApiSuccess(body: AppDetail?) {

        // Caches the returned profile and its notifications flag, which onCreate reads back to set
        // the switch.
        SharedPrefs.with(this).save(PROFILE, body)
        SharedPrefs.with(this).save("switch", body?.notifications)

        // A notification-only update leaves tempLanguagePosition at the current locale, so this
        // check fails and nothing restarts. Picking position 1 (id 2) while another language is
        // active switches the locale and restarts the app.
        if (LocaleManager.getLanguage(this) != getLanguage(tempLanguagePosition + 1)) {
            selectedLanguagePosition = tempLanguagePosition
            setNewLocale(
                getLanguage(selectedLanguagePosition + 1),
                true
            )
        }

    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        // The item click has already saved the new language id. Writing back
        // selectedLanguagePosition + 1 undoes that, and rebuilding the picker resets both
        // positions from the locale still in use.
        showSWWerror(rootView)
        SharedPrefs.get().save(
            PREFS_LANGUAGE_ID,
            selectedLanguagePosition + 1
        )
        initLanguagePicker(tvChangeLanguage)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // Unauthorized replies get no handling here. Any other error shows the server message
        // (empty if absent) and rolls the language back the same way apiFailure does.
        if(code != StatusCode.UNAUTHORIZED) {
            showSnack(rootView, error ?: "")
            SharedPrefs.get().save(
                PREFS_LANGUAGE_ID,
                selectedLanguagePosition + 1
            )
            initLanguagePicker(tvChangeLanguage)
        }
    }

    // Each entry opens WebViewActivity with a URL and a title. The terms URL comes from
    // getTermsAndCond using the stored language id (1 if none is stored), and the other two URLs
    // end with the current locale's language id.
    override fun onClick(v: View?) {

        when (v?.id) {

            com.movedriver.R.id.tvTermsConditions -> startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra(
                        "EXTRA_URL",
                        getTermsAndCond(SharedPrefs.get().getInt(PREFS_LANGUAGE_ID, 1))
                    )
                    .putExtra(
                        "EXTRA_TITLE",
                        getString(R.string.terms_and_condition)
                    )
            )

            com.movedriver.R.id.tvPrivacy -> startActivity(
                Intent(this, WebViewActivity::class.java)
                .putExtra("EXTRA_URL", "https://service.example//PPolicy/${LocaleManager.getLanguage(this).getLanguageId()}")
                .putExtra(
                    "EXTRA_TITLE",
                    getString(R.string.privacy)
                )
                )

            com.movedriver.R.id.tvAboutUs -> startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra(
                        "EXTRA_TITLE",
                        getString(R.string.about_us)
                    )
                    .putExtra(
                        "EXTRA_URL", "https://service.example//serviceAgreement/${LocaleManager.getLanguage(
                            this).getLanguageId()}"
                    )
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        presenter.attachView(this)
        dialogIndeterminate =
            DialogIndeterminate(this)
        // The profile's notifications value takes priority. The separately saved "switch" string,
        // which defaults to "0", is used only when the profile has no value.
        val userobj = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        val switch = SharedPrefs.with(this).getString("switch", "0")


        if (userobj.notifications != null) {
            switchPush.isChecked = userobj.notifications == "1"
        } else {
            switchPush.isChecked = switch == "1"

        }
        // Listeners are attached after the switch is set, so setting it from stored data does not
        // send an update request.
        setListener()
        setLanguage()
        initLanguagePicker(tvChangeLanguage)

    }

    private fun setLanguage() {
        var languageIndex = LocaleManager.getLanguage(this).getLanguageId()
        // Language ids start at 1 and the array index at 0, so id 2 shows the second entry of
        // new_language_list.
        languageIndex -= 1
        tvChangeLanguage.text =
            resources.getStringArray(R.array.new_language_list)[languageIndex]
    }


    private fun setListener() {
        // Sends an empty language id, so only the notifications flag changes.
        switchPush.setOnCheckedChangeListener { _, isChecked ->
            presenter.updateSettingsApiCall("", if(isChecked) "1" else "0")
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        tvChangeLanguage.setOnClickListener { openLangPicker() }
        tvTermsConditions.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        tvAboutUs.setOnClickListener(this)
    }

    // Builds a new popup on every call, replacing the previous one, and sets both stored positions
    // to the language the locale currently uses.
    private fun initLanguagePicker(anchorView: View) {

        langPickerPopup = ListPopupWindow(anchorView.context)
        langPickerPopup?.setAdapter(
            ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.new_language_list)
            )
        )
        langPickerPopup?.setModal(true)
        langPickerPopup?.setAnchorView(anchorView)
        langPickerPopup?.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        langPickerPopup?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Handle selection
        selectedLanguagePosition =
            LocaleManager.getLanguage(this).getLanguageId() - 1

        langPickerPopup?.setSelection(LocaleManager.getLanguage(this).getLanguageId() - 1)

        tempLanguagePosition =
            LocaleManager.getLanguage(this).getLanguageId() - 1

        langPickerPopup?.setOnItemClickListener { parent, view, position, id ->
            tempLanguagePosition = position
            // Picking the language already in use only closes the popup. Otherwise the id
            // (position + 1) and LANGUAGE_CHANGED are saved before the request, and the current
            // switch state is sent along with it.
            if (LocaleManager.getLanguage(this) != getLanguage(position + 1)) {
                SharedPrefs.get()
                    .save(PREFS_LANGUAGE_ID, position + 1)
                SharedPrefs.get()
                    .save(LANGUAGE_CHANGED, true)
                presenter.updateSettingsApiCall("${position+1}", if(switchPush.isChecked) "1" else "0")
            }
            langPickerPopup?.dismiss()
        }

    }

    private fun openLangPicker() {
        langPickerPopup?.show()
    }

    // Applies the language and relaunches MainActivity in a cleared task. When restartProcess is
    // true it also ends the process, so everything starts again under the new locale. It returns
    // true.
    private fun setNewLocale(language: String, restartProcess: Boolean): Boolean {
        LocaleManager.setNewLocale(this, language)
        val i = Intent(this, MainActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)

        if (restartProcess) {
            System.exit(0)
        }
        return true


    }

    // Wraps the base context so this screen's resources follow the language stored by
    // LocaleManager.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
