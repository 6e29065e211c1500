/*
 * Refills HomeActivity.fullTrackArray from the server's reply with the route of the first order,
 * read as latitude and longitude pairs.
 */
package com.cyriren.driver.ui.home

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.cyriren.utilities.StatusCode
import io.socket.client.Ack
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SendDataAck : Ack {
    override fun call(vararg args: Any?) {
        // The track is cleared first, so after a non-success status or a parse error it is empty
        // or only partly filled and never holds the old route.
        HomeActivity.fullTrackArray.clear()

        try{
            val statusCode: Int = JSONObject(args[0].toString()).getInt("statusCode")

            if(statusCode==StatusCode.SUCCESS) {

                val resultJson =  JSONObject(args[0].toString()).getJSONObject("result")
                var orderArray=resultJson.getJSONArray("orders")
                var  orderObject=orderArray.getJSONObject(0)

                //route
                var  cRequestObject=orderObject.getJSONObject("CRequest")
                // full_track is a JSON string that holds an array, so it is parsed a second time;
                // an empty orders array throws at getJSONObject(0).
                var full_track=cRequestObject.getString("full_track")
                var  jsonArrayRoute=JSONArray(full_track)

                for (n in 0 until jsonArrayRoute.length()) {
                    val `object` = jsonArrayRoute.getJSONObject(n)

                    HomeActivity.fullTrackArray.add(LatLng(`object`.getDouble("latitude"),
                        `object`.getDouble("longitude")))
                }
                Log.e("full : ",HomeActivity.fullTrackArray.size.toString())

            }

        }catch (e:JSONException)
        {
            Log.e("Json Excep : ",e.message)
        }
    }
}
