/*
 * Saves typed values, a JSON-stored object and removals through SharedPrefs on the Robolectric
 * application context, then reads them back.
 */
package com.cyriren.utilities

import androidx.test.core.app.ApplicationProvider
import com.cyriren.utilities.constants.PREFS_LANGUAGE_ID
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.constants.STEP
import com.cyriren.utilities.webservices.models.Brand
import com.cyriren.utilities.webservices.models.LoginModel
import com.cyriren.utilities.webservices.models.Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefsTest {

    private val prefs = SharedPrefs.with(ApplicationProvider.getApplicationContext())

    @Test
    fun typedValuesSurviveSaveAndRead() {
        prefs.save(STEP, "2")
        prefs.save(PREFS_LANGUAGE_ID, 5)
        prefs.save(PREF_CURRENT_LAT, 25.2f)
        // A Double (latitude from the location provider) is read back with getFloat.
        prefs.save(Constants.LATITUDE, 24.5)

        // Reads through SharedPrefs.get() and expects the value saved through prefs, so both must
        // reach the same store.
        assertEquals("2", SharedPrefs.get().getString(STEP, "0"))
        assertEquals(5, prefs.getInt(PREFS_LANGUAGE_ID, 1))
        assertEquals(25.2f, prefs.getFloat(PREF_CURRENT_LAT, 0f))
        // The Double 24.5 comes back from getFloat as 24.5f.
        assertEquals(24.5f, prefs.getFloat(Constants.LATITUDE, 0f))
        // A key never saved returns the given default.
        assertEquals("0", prefs.getString("missing", "0"))
    }

    @Test
    fun objectSurvivesAsJsonAndNullRemovesIt() {
        val login = LoginModel(services = arrayListOf(Service(4, "Freight", brands = arrayListOf(Brand(9, "Truck")))))
        prefs.save(SERVICES, login)

        // The object read back from JSON must equal the saved one, nested services and brands
        // included.
        assertEquals(login, prefs.getObject(SERVICES, LoginModel::class.java))

        // Saving null removes the key, so the next read returns null.
        prefs.save(SERVICES, null)
        assertNull(prefs.getObject(SERVICES, LoginModel::class.java))
    }

    @Test
    fun removeAllClearsEveryKey() {
        prefs.save(STEP, "3")
        prefs.save(PREFS_LANGUAGE_ID, 2)

        prefs.removeAll()

        // After removeAll both keys read as their defaults.
        assertEquals("0", prefs.getString(STEP, "0"))
        assertEquals(1, prefs.getInt(PREFS_LANGUAGE_ID, 1))
    }
}
