/*
 * Shows one order's details, parsed from the JSON string passed in the launching intent under
 * ORDER. The order fills the brand, product, drop-off address and customer views, and Glide loads
 * the customer's picture as a circle. The screen then hosts a DeliverFragment, which gets the same
 * raw JSON under the same key. The base context is wrapped by LocaleManager before creation, so
 * resources follow the chosen locale.
 */
package com.cyriren.driver.ui.home.etokens

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.etokens.deliver.DeliverFragment
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.constants.ORDER

import kotlinx.android.synthetic.main.activity_booking_details2.*

class BookingDetailsActivity :AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_details2)
        setData()
    }

    private fun setData() {
        // Every later read uses ?. on the parsed order, so a missing or empty extra never throws
        // here. Values placed inside string templates would then show as the text null.
        val order =Gson().fromJson(intent.getStringExtra(ORDER),Order::class.java)


        tvBrand.text=order?.brand?.brand_name
        // Joins the product name and quantity with a multiplication sign, e.g. name Cola and
        // quantity 2 give "Cola × 2".
        tvProduct.text = "${order?.brand?.name} \u00D7 ${order?.payment?.productQuantity}"


        tvAddress.text= order?.dropoff_address


        val user = order?.user
        tvName.text=user?.name
        // The average is converted to Int before the symbol is picked, and a missing user or
        // rating falls back to 0.
        ivReaction.setImageResource(getRatingSymbol(user?.rating_avg?.toInt() ?: 0))
        // Prefixes the rating count with a middle dot, e.g. 12 gives "· 12".
        tvRating.text = "\u00B7 ${user?.rating_count}"


        // The request is tied to this activity's lifecycle, and the placeholder shows until the
        // picture loads or if it fails.
        Glide.with(this)
            .setDefaultRequestOptions(RequestOptions().circleCrop().placeholder(R.drawable.ic_bg_menu))
            .load("https://api.example/images/" + user?.profile_pic)
            .into(ivProfilePic)


        var fragment = DeliverFragment()
        val bundle = Bundle()
        // The fragment gets the unparsed string, not the Order object, so it must parse the order
        // itself.
        bundle.putString(ORDER, intent.getStringExtra(ORDER))
        fragment.arguments=bundle


        // A screen made anew (a rotation) has its restored fragment in the container already.
        if (supportFragmentManager.findFragmentById(R.id.container) == null)
            supportFragmentManager.beginTransaction().add(R.id.container,fragment,"javaClass").commit()

    }

    // Wrapping here, before onCreate, makes the layout inflate with the locale's resources.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
