/*
 * Hosts the login flow. onCreate adds LoginFragment to container. System back gets default
 * handling only while the login or OTP fragment, found by its class-name tag, is visible; on any
 * other screen back does nothing.
 */
package com.cyriren.driver.ui.signup

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyriren.driver.R
import com.cyriren.driver.ui.signup.login.LoginFragment
import com.cyriren.driver.ui.signup.verifytop.OtpFragment
import com.cyriren.utilities.LocaleManager

class SignupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        // The login fragment is added without a back stack entry, so back while it is visible
        // finishes the activity.
        supportFragmentManager.beginTransaction().add(R.id.container, LoginFragment(), LoginFragment::class.java.simpleName).commit()
    }

    override fun onBackPressed() {
        // isVisible requires the fragment to be added, not hidden and attached to a window, so a
        // hidden or removed login fragment falls through to the OTP check.
        val loginFrag = supportFragmentManager.findFragmentByTag(LoginFragment::class.java.simpleName)
        if (loginFrag != null && loginFrag.isVisible)
            super.onBackPressed()
        else {
            val manager = supportFragmentManager ?: return

            val otpFrag = manager.findFragmentByTag(OtpFragment::class.java.simpleName)
            if (otpFrag != null && otpFrag.isVisible)
                super.onBackPressed()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
