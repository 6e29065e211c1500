/*
 * Robolectric tests that reach the login screen from the splash, with TestServer running, and then
 * use its language picker and its terms link. The language test picks the fifth choice. It expects
 * the app to try to end its process and to restart the splash on a cleared task, and the new login
 * screen must then come up in Arabic. The terms test follows the link to the web page, checks its
 * title and URL, and checks that Back closes it.
 */
package com.cyriren.driver

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cyriren.driver.Driving.app
import com.cyriren.driver.Driving.endingProcess
import com.cyriren.driver.Driving.listIn
import com.cyriren.driver.ui.signup.SignupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

/** The login screen's language picker and its terms link (the page opened and closed). */
@RunWith(RobolectricTestRunner::class)
class LoginLinksTest {

    /**
     * Saved before each test, because choosing a language can change the JVM's default locale;
     * restoreLocale puts it back so later tests do not start in Arabic.
     */
    private val locale = Locale.getDefault()

    @get:Rule
    val server = TestServer.Running()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun login(): SignupActivity {
        Driving.splash()
        return Driving.next(SignupActivity::class.java)
    }

    @Test
    fun languagePickerRestartsAppInChosenLanguage() {
        val signup = login()
        val language = signup.findViewById<TextView>(R.id.tvChangeLanguage)
        assertEquals("English", language.text.toString())
        language.performClick()
        ShadowLooper.idleMainLooper()
        val list = listIn(shadowOf(app).latestPopupWindow.contentView)!!
        // Position 4 is the fifth entry. endingProcess refuses the System.exit, so the test keeps
        // running and can inspect the restart intent.
        assertTrue(endingProcess { list.performItemClick(list, 4, 4) })

        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        Driving.splash(restart)
        val again = Driving.next(SignupActivity::class.java)
        assertEquals("ar", again.resources.configuration.locales[0].language)
        assertEquals("Arabic", again.findViewById<TextView>(R.id.tvChangeLanguage).text.toString())
    }

    @Test
    fun termsLinkOpensTermsPage() {
        val signup = login()
        signup.findViewById<View>(R.id.textView).performClick()
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val web = page.get()
        assertEquals(app.getString(R.string.terms_and_condition), web.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertEquals("https://api.example//pages/Service/1", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        web.onBackPressed()
        assertTrue(web.isFinishing)
        // Takes the finished activity through the rest of its lifecycle so that it is torn down.
        page.pause().stop().destroy()
    }
}
