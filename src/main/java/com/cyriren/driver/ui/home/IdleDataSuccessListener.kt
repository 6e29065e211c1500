/*
 * Once Firebase returns the instance token, adds it as fcm_id to the idle payload and emits it on
 * CommonEvent, with IdleDataAck handling the reply; a null result or token sends nothing.
 */
package com.cyriren.driver.ui.home

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import com.cyriren.utilities.AppSocket
import org.json.JSONObject

internal class IdleDataSuccessListener constructor(val activity : HomeActivity, val dataJson: JSONObject) : OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(result: InstanceIdResult?) {
        result?.token?.let {
            dataJson.put("fcm_id",it)
            AppSocket.get()?.emit("CommonEvent",dataJson, IdleDataAck(activity))
        }
    }

}
