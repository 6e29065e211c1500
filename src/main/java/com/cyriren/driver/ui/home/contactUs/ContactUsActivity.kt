/*
 * Shows a contact screen whose typed message goes to ContactUsPresenter, which answers through the
 * ContactUsContract.View callbacks implemented here. The presenter is attached in onCreate before
 * any click listener can call it, and it is detached in onDestroy. The mail and phone options skip
 * the presenter and hand off to other apps through intents.
 */
package com.cyriren.driver.ui.home.contactUs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyriren.driver.R
import com.cyriren.driver.utils.signOut
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack

import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : AppCompatActivity(), ContactUsContract.View {
    // Wraps the base context through LocaleManager before resources load, so strings and layouts
    // follow the chosen locale.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    // Required by the view contract, but this screen shows no loading indicator.
    override fun showLoader(isLoading: Boolean) {}

    private var presenter = ContactUsPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        presenter.attachView(this)

        ivBack.setOnClickListener { finish() }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        tvSubmit.setOnClickListener {
            // Trimming means input made only of spaces counts as empty, so it shows a snackbar and
            // sends no request.
            val msg = etMsg.text.toString().trim()
            if (msg.isNotEmpty())
                presenter.sendMsg(msg)
            else
                tvSubmit?.showSnack(getString(R.string.enter_msg))
        }

        tvReachViaMail.setOnClickListener {

            val emailIntent = Intent(
                Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@contact.example", null
                )
            )
            // If no activity can handle the chooser intent, the exception is caught and a short
            // toast is shown instead of a crash.
            try {
                startActivity(
                    Intent.createChooser(
                        emailIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        getString(R.string.send_mail_to)
                    )
                )
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    this, getString(R.string.no_email_clients),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

        tvReachViaPhone.setOnClickListener {
            val phone = "+00-0000000000"
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

    }

    // The presenter calls this on a successful response, and the screen closes once the message is
    // accepted.
    override fun onApiSuccess() {
        Toast.makeText(this, R.string.we_will_reach_soon, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun apiFailure() {
        tvSubmit?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized status ends the session via signOut, while every other code shows the
        // server's message in a snackbar.
        if (code == StatusCode.UNAUTHORIZED) {
            signOut()
        } else {
            tvSubmit?.showSnack(error.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()
    }
}
