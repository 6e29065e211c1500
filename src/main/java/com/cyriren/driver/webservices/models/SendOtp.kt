/*
 * Groups a numeric OTP with a type, an access token and app version details.
 */
package com.cyriren.driver.webservices.models

data class SendOtp(
    var type: String,
    var access_token: String,
    var otp: Int,
    var Versioning: Versioning
)
