/*
 * Shared request codes, string keys, a default cancel reason and the page size.
 */
package com.cyriren.utilities

object Constants {
    /**
     * The two request codes, 101 and 105, differ, so their results can be told apart.
     */
    val PLACEAUTOCOMPLETE_REQUESTCODE = 101
    val LATITUDE = "latitude"
    val LONGITUDE = "longitude"
    val ADDRESS = "address"
    val DEFAULT_REASON_CUSTOMER_CANCELLED = "CANCELLING_WHILE_REQUESTING"
    val PAGE_LIMIT = 20
    val COUNTRY_CODE = "countrycode"
    val ADD_STOPS_REQUEST_CODE = 105
}
