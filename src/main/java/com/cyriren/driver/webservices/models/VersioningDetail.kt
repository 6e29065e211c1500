/*
 * Holds force and normal version numbers as floats, plus a nested VersioningDetail under driver.
 */
package com.cyriren.driver.webservices.models

data class VersioningDetail(
    var force: Float,
    var normal: Float,
    var driver: VersioningDetail
)
