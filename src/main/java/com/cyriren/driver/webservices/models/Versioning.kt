/*
 * Nests the version details for Android under a field named ANDROID.
 */
package com.cyriren.driver.webservices.models

data class Versioning(
    var ANDROID: VersioningDetail
)
