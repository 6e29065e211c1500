package com.cyriren.driver.utils.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS the SMS retriever hands over and passes its 4-digit code to the bound
 * listener; a timeout or a message without a code is an error.
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status
        val code = if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            CODE.findAll(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: "").lastOrNull()?.value
        } else null
        if (code != null) listener?.onSuccess(code) else listener?.onError()
    }

    companion object {
        // A standalone 4-digit number; the last one in the message wins.
        private val CODE = Regex("\\b\\d{4}\\b")
        private var listener: SmsListener? = null

        fun bindListener(listener: SmsListener) {
            this.listener = listener
        }
    }
}
