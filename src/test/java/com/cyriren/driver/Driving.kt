package com.cyriren.driver

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.ui.signup.verifytop.OtpFragment
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.hbb20.CountryCodePicker
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.security.Permission
import java.util.concurrent.TimeUnit

/** Test steps a driver takes on the sign-in and sign-up screens; the server is TestServer's. */
object Driving {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Lets the app run (main looper and server calls) until [done] holds. */
    fun until(what: String = "the app", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The activity the app started last, created and shown. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        check(intent?.component?.className == cls.name) { "expected ${cls.simpleName}, started: $intent" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The splash, after its pause; the screen it opens. */
    fun splash(intent: Intent? = null): Intent {
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return shadowOf(app).peekNextStartedActivity()
    }

    /** The text of the last snackbar [a] shows. */
    fun snack(a: Activity): String? {
        ShadowLooper.idleMainLooper()
        val views = ArrayList<TextView>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) views += v as TextView
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return views.lastOrNull()?.text?.toString()
    }

    /** The texts shown on [activity]'s screen (snackbars included). */
    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The first list in [view]'s tree (a popup's choices). */
    fun listIn(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }

    /**
     * Runs [block], in which the app ends its process (System.exit, which would end the tests' JVM too);
     * the end is refused so that the test can look at what follows. Whether the app asked for it.
     */
    fun endingProcess(block: () -> Unit): Boolean {
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        return try {
            block()
            false
        } catch (e: Throwable) {
            generateSequence(e) { it.cause }.any { it is SecurityException } || throw e
        } finally {
            System.setSecurityManager(before)
        }
    }

    /** Answers the place picker [screen] started last: the driver types [address] and its [position] ("lat, lng"). */
    fun place(screen: Activity, address: String, position: String) {
        val asked = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AutocompleteActivity::class.java, asked.intent).setup().get()
        picker.findViewById<EditText>(android.R.id.text1).setText(address)
        picker.findViewById<EditText>(android.R.id.text2).setText(position)
        picker.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** From the splash to the login screen, the number typed and sent; the OTP screen is shown. */
    fun signIn(phone: String, country: String = "AE"): SignupActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        splash()
        val signup = next(SignupActivity::class.java)
        enterPhone(signup, phone, country)
        until("the OTP screen") { otp(signup) != null }
        return signup
    }

    fun enterPhone(signup: SignupActivity, phone: String, country: String = "AE") {
        signup.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode(country)
        signup.findViewById<TextView>(R.id.etPhone).text = phone
        signup.findViewById<View>(R.id.btn_proceed).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun otp(a: FragmentActivity) =
        a.supportFragmentManager.findFragmentByTag(OtpFragment::class.java.simpleName)?.takeIf { it.isResumed }

    /** Types [code] on the OTP screen and verifies it. */
    fun verify(signup: SignupActivity, code: String?) {
        signup.findViewById<TextView>(R.id.pinView).text = code
        signup.findViewById<View>(R.id.btn_verify).performClick()
    }

    /** A picture file the driver has on the device (it holds its name). */
    fun picture(name: String): File = File(app.cacheDir, name).apply { writeText(name) }

    /** Taps [view], picks the gallery in the picker and answers with [file]. */
    fun pick(a: Activity, view: View, file: File) {
        view.performClick()
        ShadowLooper.idleMainLooper()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.getChildAt(1), 1, 1)
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(a).peekNextStartedActivityForResult()
        check(asked?.intent?.action == Intent.ACTION_PICK) { "no gallery asked: ${asked?.intent}" }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        ShadowLooper.idleMainLooper()
    }

    /** The signed-in driver's profile as the server keeps it. */
    fun serverProfile() = TestServer.post("driver/updateSettings", token = ACCESS_TOKEN).getJSONObject("result")

    /** Grants what the picture picker asks for, as the driver would. */
    fun grantPictures() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
