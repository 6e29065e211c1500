/*
 * Shows a confirmation layout, then after 2000 ms opens HomeActivity and calls finishAffinity,
 * which finishes this activity and those below it in the task that share its affinity.
 */
package com.cyriren.driver.ui.signup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.utilities.LocaleManager

class RequestSubmittedToAdminActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_submitted)
        // Handler() binds to the looper of the thread running onCreate, the main thread, so the
        // delayed block runs on the UI thread.
        Handler().postDelayed({
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }, 2000)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
