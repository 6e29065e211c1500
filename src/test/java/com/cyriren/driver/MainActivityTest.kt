/*
 * Robolectric tests of the splash with TestServer running; each runs it with Driving.splash and
 * takes the activity it starts. Without a saved profile it must create notification channel "1" at
 * high importance and open SignupActivity, which shows LoginFragment. With a signed-up driver it
 * must open HomeActivity and pass on the type and order_id extras of the notification intent that
 * launched it.
 */
package com.cyriren.driver

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.ui.signup.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The splash makes the notification channel and routes by the saved profile: the login screen without one, the
 * home screen at step 4 (with the order of the notification that opened it).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val server = TestServer.Running()

    private fun splashOpens(launch: Intent? = null): Intent {
        Driving.splash(launch)
        // nextStartedActivity also removes the intent from the started list, unlike the peek
        // inside Driving.splash.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun withoutProfileReachesLogin() {
        val next = splashOpens()
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("1")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(SignupActivity::class.java.name, next.component!!.className)
        val signup = Robolectric.buildActivity(SignupActivity::class.java, next).setup().get()
        assertNotNull(signup.supportFragmentManager.findFragmentByTag(LoginFragment::class.java.simpleName))
    }

    @Test
    fun profileAtStepFourReachesHome() {
        // Sets up the signed-up driver whose saved profile the splash routes to home.
        TestServer.signedUpDriver(app)
        // opened from a notification about an order
        val next = splashOpens(Intent(app, MainActivity::class.java).putExtra("type", "SERVICE_REQUEST").putExtra("order_id", "1001"))
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("SERVICE_REQUEST", next.getStringExtra("type"))
        assertEquals("1001", next.getStringExtra("order_id"))
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Runs a second of main-looper time so home's start-up work happens; the screen must still
        // be open afterwards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(false, home.isFinishing)
    }
}
