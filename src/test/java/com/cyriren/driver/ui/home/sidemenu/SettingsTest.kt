/*
 * Opens the settings screen from the home drawer and checks it in one pass. Each of three links
 * must start WebViewActivity with a matching URL ending and toolbar title. The push switch must
 * turn notifications off on the server. Picking a language must store it and restart MainActivity
 * in that locale. The default Locale is saved when the test object is built and put back after the
 * test, so a locale set here does not reach later tests.
 */
package com.cyriren.driver.ui.home.sidemenu

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.cyriren.driver.MainActivity
import com.cyriren.driver.Driving.endingProcess
import com.cyriren.driver.Driving.listIn
import com.cyriren.driver.Driving.until
import com.cyriren.driver.R
import com.cyriren.driver.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** Settings from the drawer: push switch and language stored on the server, the restart in the new language, the web pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val run = SideMenuRun()
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun pushLanguageAndPages() {
        val settings = run.drawer(run.home(), R.id.nav_settings)
        // Each Triple holds the link's view id, the suffix the loaded URL must end with, and the
        // string resource the toolbar must show.
        for ((item, page, title) in listOf(Triple(R.id.tvTermsConditions, "pages/Service/1", R.string.terms_and_condition),
                Triple(R.id.tvPrivacy, "PPolicy/1", R.string.privacy), Triple(R.id.tvAboutUs, "serviceAgreement/1", R.string.about_us))) {
            settings.findViewById<View>(item).performClick()
            val web = run.started(shadowOf(settings).nextStartedActivity) as WebViewActivity
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith(page))
            assertEquals(settings.getString(title), web.findViewById<Toolbar>(R.id.toolbar).title)
        }

        val push = settings.findViewById<SwitchCompat>(R.id.switchPush)
        // The switch starts checked; one click must make the server profile's notifications field
        // read "0".
        assertTrue(push.isChecked)
        push.performClick()
        until { run.profile().getString("notifications") == "0" }

        settings.findViewById<View>(R.id.tvChangeLanguage).performClick()
        val languages = listIn(shadowOf(run.app).latestPopupWindow.contentView)!!
        // until { false } never succeeds on its own, so only the click's restart can end the
        // block; the message shows that a false result means no restart happened.
        assertTrue("the app did not restart", endingProcess {
            // Row position 4 must store language_id 5, which the restarted activity shows as "ar".
            languages.performItemClick(null, 4, 4) // Arabic
            until { false }
        })
        assertEquals(5, run.profile().getInt("language_id"))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The CLEAR_TASK bit must be set on the restart intent.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("ar", run.started(restart).resources.configuration.locales[0].language)
    }
}
