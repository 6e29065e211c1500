/*
 * Splash screen that goes fullscreen and, on Android O and later, registers a high-importance
 * notification channel with a custom sound. After two seconds it reads the saved profile and the
 * signup step from SharedPrefs. It sets the global ACCESS_TOKEN, then opens HomeActivity or
 * SignupActivity. Finally it closes itself and every activity below it in the task.
 */
package com.cyriren.driver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.STEP
import com.cyriren.utilities.webservices.models.AppDetail

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this@MainActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)


        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26, so older devices skip this setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications posted with channel id "1" get these settings. Once the system has
            // created the channel, later changes to its sound or importance are ignored.
            val channel = NotificationChannel(
                "1",
                getString(R.string.request_channel_title),
                NotificationManager.IMPORTANCE_HIGH
            )
            // Configure the notification channel.
            channel.setShowBadge(true)
            channel.lightColor = Color.GRAY
            channel.enableLights(true)
            channel.description = getString(R.string.request_channel_description)

            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            // Builds an android.resource URI from the package name and the raw resource id of the
            // ringtone.
            channel.setSound(
                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.ringtone),
                audioAttributes
            )
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        // Handler() with no looper uses the current thread's looper, here the main thread. The
        // routing below therefore runs on the UI thread after 2000 ms.
        Handler().postDelayed({

            val appDetail =
                SharedPrefs.with(this@MainActivity).getObject(PROFILE, AppDetail::class.java)
            if (appDetail != null) {
                // Falls back to an empty token when the saved profile has none.
                ACCESS_TOKEN = appDetail.access_token ?: ""
                // Defaults to "0" when no step was ever stored.
                val step = SharedPrefs.with(this@MainActivity).getString(STEP, "0")
                // Only step "4" can reach HomeActivity. Even then, a category_id of 0 sends the
                // user to SignupActivity without a step extra.
                if (step == "4") {
                    if (appDetail.category_id == 0) {
                        startActivity(Intent(this@MainActivity, SignupActivity::class.java))
                    } else {
                        val intent = Intent(this@MainActivity, HomeActivity::class.java)
                        // Copies order_id and type only when the incoming intent carries a type
                        // extra.
                        if (this@MainActivity.intent.hasExtra("type")) {
                            intent.putExtra(
                                "order_id",
                                this@MainActivity.intent.getStringExtra("order_id")
                            )
                                .putExtra("type", this@MainActivity.intent.getStringExtra("type"))
                        }
                        startActivity(intent)
                    }

                } else {
                    // Any other step value, for example "2", is handed to SignupActivity as the
                    // "step" extra.
                    startActivity(
                        Intent(this@MainActivity, SignupActivity::class.java).putExtra(
                            "step",
                            step
                        )
                    )
                }
            } else {
                startActivity(Intent(this@MainActivity, SignupActivity::class.java))
            }
            // Closes this activity and those below it in the task, so Back does not return to the
            // splash.
            finishAffinity()
        }, 2000)
    }

    /**
     * Wraps the base context with the result of LocaleManager.setLocale before the activity uses
     * it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

}
