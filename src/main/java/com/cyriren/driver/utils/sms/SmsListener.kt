package com.cyriren.driver.utils.sms

/**
 * Hears of the verification code read from an incoming SMS.
 */
interface SmsListener {
    fun onSuccess(code: String)
    fun onError()
}
