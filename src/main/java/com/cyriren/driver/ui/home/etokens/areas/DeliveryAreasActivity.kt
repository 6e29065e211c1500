/*
 * Fetches delivery areas near the driver's last known location and shows them in a list. onCreate
 * attaches this view to the presenter and asks LocationProvider for the last location, with this
 * activity as the success listener. onSuccess stores the location, sets up the list and, when
 * online, sends the query. The presenter answers through onApiSuccess, showLoader, apiFailure or
 * handleApiError. Permission and activity results are passed on to the location provider.
 */
package com.cyriren.driver.ui.home.etokens.areas

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.tasks.OnSuccessListener
import com.cyriren.driver.R
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.customers.Area
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack

import kotlinx.android.synthetic.main.activity_delivery_areas.*

import java.util.Calendar

class DeliveryAreasActivity :AppCompatActivity(),DeliveryAreasContract.View , OnSuccessListener<Location> {
    private val presenter = DeliveryAreasPresenter()
    /**
     * The single list the adapter holds, refilled in place so the adapter never has to be
     * replaced.
     */
    private val areasList = ArrayList<Area>()
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var locationProvider: LocationProvider? = null
    /**
     * Public, because DeliveryAreaAdapter reads it when a row is tapped.
     */
    var location :Location?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_areas)
        // Attached before any request, so the presenter's getView() callbacks reach this activity.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        // Nothing is fetched until a location arrives through onSuccess, so the list stays unset
        // until then.
        locationProvider?.getLastKnownLocation(this)
        setListeners()

    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationProvider?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(location: Location?) {
        this.location = location
        val context = this@DeliveryAreasActivity
        // A fresh layout manager and adapter are set each time a location arrives, both bound to
        // the same areasList.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = DeliveryAreaAdapter(areasList)
        if (CheckNetworkConnection.isOnline(context))
        {
            val map = HashMap<String, String>()
            // Calendar numbers days from Sunday as 1 to Saturday as 7, so a Wednesday sends "4".
            map["day"] = (Calendar.getInstance()[Calendar.DAY_OF_WEEK]).toString()
            // A null location sends the text "null" for both coordinates.
            map["latitude"] = "${location?.latitude}"
            map["longitude"] = "${location?.longitude}"
            // Asks for the first page of up to 1000 areas.
            map["skip"] = "0"
            map["take"] = "1000"
            presenter.areaListingApi(map)
        } else
        {
            // When offline, only the error is shown and no request is made or retried.
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onApiSuccess(areas: List<Area>?) {
        // Clearing first makes each response replace the list. A null response leaves it empty and
        // shows the no-data text.
        areasList.clear()
        areas?.let {
            areasList.addAll(it)
        }

        if (areasList.isEmpty()){
            tvNoData.visibility=View.VISIBLE
        }
        else{
            tvNoData.visibility=View.GONE

        }

        recyclerView?.adapter?.notifyDataSetChanged()

    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        rootView?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {

        // An unauthorized code signs the driver out. Any other code shows the server message,
        // which reads "null" when absent.
        when(code){
            StatusCode.UNAUTHORIZED -> signOut(this)

            else -> {
                rootView?.showSnack("$error")
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
