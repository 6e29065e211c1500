package com.cyriren.utilities

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's preferences, one store for the whole process: [with] makes it on first use (the
 * application does so at start), [get] returns it. Objects are kept as JSON.
 */
class SharedPrefs private constructor(private val appContext: Context) {

    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Strings, Ints, Floats and booleans are kept as such, Double as Float (read with getFloat), any
     * other object as JSON; null removes the key. Written at once, as the app may restart right
     * after a save.
     */
    fun save(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        editor.commit()
    }

    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun getFloat(key: String, def: Float): Float = prefs.getFloat(key, def)

    /** The object saved under [key], or null when there is none. */
    fun <T> getObject(key: String, cls: Class<T>): T = gson.fromJson(prefs.getString(key, null), cls)

    fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }

    fun removeAll() {
        prefs.edit().clear().commit()
    }

    /** Nothing to unregister: this store registers no change listeners. */
    fun removeAllSharedPrefsChangeListeners() {
    }

    companion object {
        private const val PREFS_NAME = "driver_prefs"
        private var instance: SharedPrefs? = null

        /** The store of [context]'s application (made anew only if the application changed). */
        @JvmStatic
        @Synchronized
        fun with(context: Context?): SharedPrefs {
            val app = context?.applicationContext
            val current = instance
            if (current != null && (app == null || current.appContext === app)) return current
            return SharedPrefs(requireNotNull(app) { "SharedPrefs needs a context first" })
                .also { instance = it }
        }

        @JvmStatic
        fun get(): SharedPrefs = checkNotNull(instance) { "SharedPrefs.with(context) not called yet" }
    }
}
