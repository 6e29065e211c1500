package com.cyriren.driver.ui.home.sidemenu.packages

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.order.OrderNew

class RideDeatailActivity : AppCompatActivity() {
    private lateinit var orderDetail: OrderNew
    /**
     * Shows one order, passed in as JSON, with the rider's photo, name, rating, package distance
     * and both addresses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_details)
        if(intent != null){
            // The order arrives as a JSON string in the "order" extra and Gson maps it onto
            // OrderNew, the form the request screen sends.
            orderDetail = Gson().fromJson(intent.getStringExtra("order"),OrderNew::class.java)

        }
        // setData reads orderDetail, so it has to run after the extra is parsed.
        setData()


            findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
    }

    private fun setData() {
        Glide.with(findViewById<AppCompatImageView>(R.id.imgUser).context).setDefaultRequestOptions(
            RequestOptions().circleCrop().placeholder(R.drawable.ic_bg_menu)).load("https://media.example/images/"+ orderDetail.user?.profile_pic).into(findViewById<AppCompatImageView>(R.id.imgUser))
        findViewById<TextView>(R.id.tvName).text = orderDetail.user?.name
        // The rating view changes only when rating_avg is non-empty: it is shown, and its text
        // becomes rating_count, or "0" when the count is null.
        if (orderDetail.user?.rating_avg != null && orderDetail?.user?.rating_avg!!.isNotEmpty()){
            findViewById<TextView>(R.id.textView).visibility=View.VISIBLE
            findViewById<TextView>(R.id.textView).text = orderDetail.user?.rating_count?.toString()?: "0"
        }
        // The label is the package text, a space, the distance and "KM", so a distance of 10 gives
        // "<text> 10KM".
        findViewById<TextView>(R.id.tvpackegekm).text =getString(R.string.texi_package_for)+" "+orderDetail.payment?.package_distance+"KM"
        findViewById<AppCompatTextView>(R.id.tvStartedAt).text = orderDetail.pickup_address
        findViewById<AppCompatTextView>(R.id.tvCompleteAt).text = orderDetail.dropoff_address

    }
}
