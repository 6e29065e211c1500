/*
 * Handles the server's reply to the idle-data event: an unauthorized status signs the driver out,
 * and any other status stores the returned AppDetail as the saved profile.
 */
package com.cyriren.driver.ui.home

import android.widget.Toast
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import io.socket.client.Ack
import org.json.JSONObject

internal class IdleDataAck constructor(val activity : HomeActivity) : Ack {

    override fun call(vararg args: Any?) {
        val statusCode: Int =  JSONObject(args[0].toString()).getInt("statusCode")
        if(statusCode!= StatusCode.UNAUTHORIZED) {
            val data: String = JSONObject(args[0].toString()).get("AppDetail").toString()
            val detail: AppDetail = Gson().fromJson(data, AppDetail::class.java)
            // The local online status wins over the server's: it is copied into detail and sent
            // back to the server before the profile is saved.
            if(detail.online_status!=activity.profile?.online_status){

                detail.online_status=activity.profile?.online_status
                activity.homePresenter.driverStatusChange(activity.profile?.online_status?:"1",activity.profile?.directional_hire?:"0",false)
            }
            SharedPrefs.get().save(PROFILE,detail)
            // UI changes are posted to the main thread.
            activity. runOnUiThread {

                if (activity. isFirstTime) {
                    activity. setHeaderView()
                    activity. isFirstTime=false
                }
                // An approved value of "0" shows the blocked message and signs the driver out.
                if (detail.approved == "0") {
                      Toast.makeText(
                        activity,
                        activity.getString(R.string.block_by_admin_message),Toast.LENGTH_LONG
                    ).show()
                    activity.signOut()

                }
            }

        }
        else {
            activity. signOut()
        }
    }
}
