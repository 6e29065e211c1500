/*
 * Application subclass that initializes SharedPrefs with the application context at startup.
 */
package com.cyriren.utilities

import android.app.Application

class AppController : Application(){

    override fun onCreate() {
        super.onCreate()
        SharedPrefs.with(applicationContext)
    }

}
