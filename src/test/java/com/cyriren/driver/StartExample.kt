package com.cyriren.driver

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * The host's part of a start: starts the stand-in server, launches the launcher activity, lets the
 * app run, and prints each screen it reaches (its class and the texts it shows). Run it with README's
 * start command; `mvn test` leaves it out (surefire only picks up *Test classes).
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        System.setProperty("driver.server", StubServer.start(Integer.getInteger("server.port", 0)))
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        print(screen)
        var quiet = 0
        while (quiet < SECONDS) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
                .nextStartedActivity
            if (next == null) { quiet++; continue }
            if (next.component == null) { println("== outside the app: ${next.action} ${next.data ?: ""}"); continue }
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            print(screen)
            quiet = 0
        }
        StubServer.stop()
    }

    private fun print(activity: Activity) {
        ShadowLooper.idleMainLooper()
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        println("== ${activity.javaClass.name}\n   " + texts.joinToString(" | "))
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) "[${view.hint ?: ""}]" else "" }
            if (text.isNotBlank()) texts += text.trim()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private companion object {
        const val SECONDS = 5
    }
}
