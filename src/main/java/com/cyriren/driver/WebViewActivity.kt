/*
 * Shows a page in a WebView, loaded from the URL passed in the intent extras, under a toolbar
 * whose title can also come from an extra. start() builds that intent. A progress bar tracks
 * loading and is hidden once a page finishes. onDestroy detaches and destroys the WebView.
 */
package com.cyriren.driver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cyriren.utilities.LocaleManager

class WebViewActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the task instead of
         * stacking another one.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { finish() }
        // Without a title extra, the toolbar keeps whatever title the layout gives it.
        if (intent.hasExtra(EXTRA_TITLE))
            findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra(EXTRA_TITLE)


        // JavaScript, file access and content access are enabled, while pages loaded from file
        // URLs may not read other files or other origins.
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView)?.settings?.allowFileAccess = true
        findViewById<WebView>(R.id.webView)?.settings?.allowContentAccess = true
        findViewById<WebView>(R.id.webView)?.settings?.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView)?.settings?.allowUniversalAccessFromFileURLs = false

        findViewById<WebView>(R.id.webView)?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // newProgress runs from 0 to 100 and maps directly onto the bar.
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                // This code never makes the bar visible again, so later loads in the same WebView
                // show no progress.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }
        // With no URL extra, nothing is loaded.
        intent.getStringExtra(EXTRA_URL)?.let { findViewById<WebView>(R.id.webView)?.loadUrl(it) }

    }


    override fun onDestroy() {
        super.onDestroy()


        // The WebView is removed from its parent before destroy(), since a WebView should not be
        // destroyed while still attached.
        val webView = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            findViewById<LinearLayout>(R.id.rlContainer).removeView(webView)
            webView.destroy()
        }

    }
}
