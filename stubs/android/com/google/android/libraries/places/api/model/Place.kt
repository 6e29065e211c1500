// Stand-in for the Places SDK's Place: the address and position typed on the autocomplete screen
// (each null unless its field was requested).
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val address: String?, val latLng: LatLng?) {
    enum class Field { ID, NAME, LAT_LNG, ADDRESS }
}
