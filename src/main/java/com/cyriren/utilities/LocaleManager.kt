package com.cyriren.utilities

import android.content.Context
import android.content.res.Configuration
import com.cyriren.utilities.constants.LANGUAGE_CODE
import java.util.Locale

/**
 * The app's language: kept in prefs as a language code (the device's until one is chosen) and
 * applied to each screen's context in attachBaseContext.
 */
object LocaleManager {

    /** [base] with the app's language applied. */
    fun setLocale(base: Context?): Context? = base?.let { updateResources(it, getLanguage(it)) }

    /** Keeps [language] as the app's language and applies it to [context]'s resources. */
    fun setNewLocale(context: Context?, language: String): Context? {
        context ?: return null
        SharedPrefs.with(context).save(LANGUAGE_CODE, language)
        return updateResources(context, language)
    }

    fun getLanguage(context: Context?): String =
        SharedPrefs.with(context).getString(LANGUAGE_CODE, Locale.getDefault().language)

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
