// Stand-in for the Places SDK's autocomplete: the intent opens AutocompleteActivity, a plain screen where an
// address and a position ("latitude, longitude") are typed; they come back as the Place.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    internal const val EXTRA_FIELDS = "places.fields"
    internal const val EXTRA_COUNTRY = "places.country"
    internal const val EXTRA_ADDRESS = "places.address"
    internal const val EXTRA_LAT = "places.lat"
    internal const val EXTRA_LNG = "places.lng"
    internal const val EXTRA_STATUS = "places.status"

    /**
     * The mode is ignored, and the same plain screen opens either way. The library shows an
     * overlay or a full-screen search.
     */
    @Suppress("UNUSED_PARAMETER")
    class IntentBuilder(mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        private var country: String? = null

        fun setCountry(country: String?) = apply { this.country = country }

        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
            .putExtra(EXTRA_FIELDS, fields.map { it.name }.toTypedArray())
            .putExtra(EXTRA_COUNTRY, country)
    }

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent) = Place(
        intent.getStringExtra(EXTRA_ADDRESS),
        if (intent.hasExtra(EXTRA_LAT)) LatLng(intent.getDoubleExtra(EXTRA_LAT, 0.0), intent.getDoubleExtra(EXTRA_LNG, 0.0)) else null
    )

    @JvmStatic
    fun getStatusFromIntent(intent: Intent): Status = intent.getParcelableExtra(EXTRA_STATUS) ?: Status.RESULT_CANCELED
}

/** The typed-place screen: address in android.R.id.text1, "latitude, longitude" in text2, android.R.id.button1 returns them. */
class AutocompleteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fields = intent.getStringArrayExtra(Autocomplete.EXTRA_FIELDS).orEmpty()
        val country = intent.getStringExtra(Autocomplete.EXTRA_COUNTRY)
        title = "Search place"
        val address = EditText(this).apply {
            id = android.R.id.text1
            // The country only shows in the hint, while the library limits its predictions to it.
            hint = if (country.isNullOrBlank()) "Address" else "Address ($country)"
        }
        val position = EditText(this).apply {
            id = android.R.id.text2
            hint = "Latitude, longitude"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        val done = Button(this).apply {
            id = android.R.id.button1
            text = "Done"
        }
        setResult(RESULT_CANCELED, Intent().putExtra(Autocomplete.EXTRA_STATUS, Status.RESULT_CANCELED))
        done.setOnClickListener {
            val latLng = position.text.split(",").mapNotNull { it.trim().toDoubleOrNull() }
                .takeIf { it.size == 2 && it[0] in -90.0..90.0 && it[1] in -180.0..180.0 }
            when {
                address.text.isBlank() -> address.error = "Type an address"
                latLng == null -> position.error = "Type latitude, longitude"
                else -> {
                    val data = Intent().putExtra(Autocomplete.EXTRA_STATUS, Status.RESULT_SUCCESS)
                    // Only the address and position come back. Requested ID or NAME fields are not
                    // returned, unlike the library's Place.
                    if (Place.Field.ADDRESS.name in fields) data.putExtra(Autocomplete.EXTRA_ADDRESS, address.text.toString().trim())
                    if (Place.Field.LAT_LNG.name in fields) data.putExtra(Autocomplete.EXTRA_LAT, latLng[0]).putExtra(Autocomplete.EXTRA_LNG, latLng[1])
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(address)
            addView(position)
            addView(done)
        })
    }

    companion object {
        /**
         * Never set by this screen, which ends with RESULT_OK or RESULT_CANCELED. The library
         * returns it when a request fails.
         */
        const val RESULT_ERROR = 2
    }
}
