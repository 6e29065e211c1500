package com.cyriren.driver.ui.home

import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.navigation.NavigationView
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.GeneralFragmentPagerAdapter
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.currencySymbol
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import kotlinx.android.synthetic.main.activity_home.*
import permissions.dispatcher.RuntimePermissions

// Excerpt of the HomeActivity class. This part holds the startup sequence, the request pager,
// the driver status handling, the click listeners and the place picker.
// Members used here and declared in other parts:
//   private val receiverToken: BroadcastReceiver
//   private val receiverNotifications: BroadcastReceiver
//   private lateinit var mMap: GoogleMap
//   private fun showAlert()
//   private fun initLocationService()
//   private fun checkNotifications()
//   fun requestStart(order: OrderNew)
//   private fun removeAdapterItemAtIndex(orderId: Long)
//   private fun updateCameraWithBearing()
//   companion object (currentLatLng, listRequests)
@RuntimePermissions
class HomeActivity : LocationUpdatesHelper(),
    LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, HomeContract.View,
    ServiceAllRequestFragment.OnRequestStatusChange,
    ConfirmScheduleFragment.OnConfirmRequest,
    ServiceRequestFragment.OnAcceptRequest {
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var lastKnownLocation: Location? = null
    private var line: Polyline? = null
    private var loginData: LoginModel? = null
    private var pagerAdapter: GeneralFragmentPagerAdapter? = null
    internal var profile: AppDetail? = null
    private var list = ArrayList<LatLng>()
    internal var homePresenter = HomePresenter()
    private var isCurrentLocation = true
    private var brandName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)


        cl_tap_to_view.visibility = View.GONE
        registerReceiver(receiverToken, IntentFilter("tokenRequest"))
        homePresenter.attachView(this)
        ivSupport.isEnabled = false
        // Swipe gestures cannot open either drawer; they open only through the profile and support
        // buttons.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        AppSocket.get().init()
        loginData = SharedPrefs.with(this)
            .getObject(SERVICES, LoginModel::class.java)
        profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        dialogIndeterminate = DialogIndeterminate(this)

        pagerAdapter = GeneralFragmentPagerAdapter(supportFragmentManager)

        // The last known location can be null when the device has no fix yet; then currentLatLng
        // is left unchanged and no address lookup runs.
        LocationProvider.CurrentLocationBuilder(this).build()
            .getLastKnownLocation(OnSuccessListener { location ->
                location?.let {
                    lastKnownLocation = it
                    currentLatLng = LatLng(it.latitude, it.longitude)
                    // The resolved address is delivered back to this activity as its
                    // OnAddressListener.
                    LocationProvider.CurrentLocationBuilder(this).build()
                        .getAddressFromLatLng(it.latitude, it.longitude, this)
                }
            })
        checkDriverLicenseValidity()
        try {
        val pInfo =
                packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        txtVersion.text = "Version $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        currencySymbol
        currencyConverter(0.0)


    }

    private fun checkDriverLicenseValidity() {
        if (profile?.mulkiya_validity?.isNotEmpty() == true) {
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Matches the login services to the profile's category and brand; a missing profile or
        // login data yields no match and an empty brand name.
        val services = loginData?.services?.firstOrNull { it.category_id == profile?.category_id }
        val brand =
            services?.brands?.firstOrNull { it.category_brand_id == profile?.category_brand_id }
        brandName = brand?.name ?: ""
        initPager()
        checkNotifications()
        initLocationService()
    }

    private fun initPager() {
        pagerRequests?.adapter = pagerAdapter
        // Keeps up to 10 request pages on each side of the current one alive, so swiping back does
        // not recreate their fragments.
        pagerRequests.offscreenPageLimit = 10
        registerReceiver(receiverNotifications, IntentFilter("notifications"))
        pagerRequests.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The pager can report a page before listRequests has caught up, so the index is
                // range-checked; an out-of-range position is ignored instead of throwing.
                if (position >= 0 && listRequests.size > position) {
                    requestStart(listRequests[position])
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun checkStatus() {
        // A status is sent only when the profile has none yet; it requests "1" and keeps the
        // current directional hire, defaulting to "0".
        if (profile?.online_status == null) {
            if (CheckNetworkConnection.isOnline(this)) {
                homePresenter.driverStatusChange(
                    "1",
                    profile?.directional_hire ?: "0",
                    true
                )
            } else {
                CheckNetworkConnection.showNetworkError(ivSupport)
            }
        }
    }

    override fun onRated(orderId: Long?) {
        // A null order id is ignored.
        orderId?.let {
            removeAdapterItemAtIndex(it)
        }

    }

    private fun setListeners() {
        nav_view.setNavigationItemSelectedListener(this)

        ivProfile.setOnClickListener {
            // Closing the opposite drawer first ensures at most one drawer is open.
            drawer_layout?.closeDrawer(GravityCompat.END)
            drawer_layout?.openDrawer(GravityCompat.START)
        }

        ivSupport.setOnClickListener {
            drawer_layout?.closeDrawer(GravityCompat.START)
            drawer_layout?.openDrawer(GravityCompat.END)
        }

        fabCurrentLocation.setOnClickListener {
            if (profile?.online_status == "1") {

                // The camera is centred only with fine location granted and a known position;
                // otherwise the generated dispatcher asks for the permission first.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && currentLatLng != null
                ) {
                    isCurrentLocation = true
                    updateCameraWithBearing()
                } else {
                    HomeActivityPermissionsDispatcher.getLocationWithPermissionCheck(this)
                }
            }
        }

        imgAlertCancel.setOnClickListener {
            cl_tap_to_view.visibility = View.GONE
        }
        tv_dir_hire.setImageResource(R.drawable.ic_direction_hire_on)

        tv_dir_hire.setOnClickListener {
            if (CheckNetworkConnection.isOnline(this)) {
                // Directional hire needs a home address on the profile; without one only a snack
                // asking for a profile update is shown.
                profile?.home_address?.let {
                    // When directional hire is "0", showAlert handles the change. Otherwise the
                    // value is flipped the same way: "1" becomes "0", anything else becomes "1".
                    if (profile?.directional_hire == "0") {
                        showAlert()
                    } else {
                        homePresenter.driverStatusChange(
                            profile?.online_status ?: "0",
                            if (profile?.directional_hire != "1") {
                                "1"
                            } else {
                                "0"
                            },
                            true
                        )
                    }
                } ?: run {
                    tv_dir_hire?.let {
                        showSnack(
                            it,
                            getString(R.string.v_update_profile)
                        )
                    }
                }

            } else {
                CheckNetworkConnection.showNetworkError(ivSupport)
            }
        }

        ivOnlineOffline.setOnClickListener {
            // While isServiceGoing is true the click does nothing, so the online status cannot be
            // toggled during a running service.
            if (!isServiceGoing) {
                if (CheckNetworkConnection.isOnline(this)) {

                    homePresenter.driverStatusChange(
                        if (profile?.online_status == "1") {
                            "0"
                        } else {
                            "1"
                        },
                        profile?.directional_hire ?: "0",
                        true
                    )

                } else {
                    CheckNetworkConnection.showNetworkError(ivSupport)
                }


            }
        }

        tvMap.setOnClickListener {
            // mMap is lateinit, so this click needs onMapReady to have run first.
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            // The route line is dark on the normal map and white on hybrid imagery so it stays
            // visible; it is null when no route is drawn.
            line?.color = ContextCompat.getColor(this, R.color.text_dark)
            tvMap.isChecked = true
            tvSatellite.isChecked = false

        }

        tvSatellite.setOnClickListener {
            mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            line?.color = ContextCompat.getColor(this, R.color.white)
            tvSatellite.isChecked = true
            tvMap.isChecked = false

        }

    }

    private fun openPlacePickerIntent(requestCode: Int) {
        try {
            val fieldList = listOf(
                Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                Place.Field.ADDRESS
            )

            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldList)
                .setCountry(SharedPrefs.with(this).getString(Constants.COUNTRY_CODE, ""))
                .build(this)
            // The chosen place comes back in onActivityResult under the same requestCode.
            startActivityForResult(intent, requestCode)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("msg", "Exception : " + e.message)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("msg", "Exception : " + e.message)
        } catch (e: Exception) {
            Log.e("msg", "Exception : " + e.message)
        }
    }

    companion object {
        /**
         * Held in the companion object, so the flag is shared by all instances and survives
         * recreation of the activity within the process.
         */
        var isServiceGoing = false

    }
}
