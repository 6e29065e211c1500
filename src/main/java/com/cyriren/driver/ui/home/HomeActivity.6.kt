package com.cyriren.driver.ui.home

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.contactUs.ContactUsActivity
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.ui.home.sidemenu.bookings.BookingsActivity
import com.cyriren.driver.ui.home.sidemenu.demo.DemoLinksActivity
import com.cyriren.driver.ui.home.sidemenu.earnings.EarningsActivity
import com.cyriren.driver.ui.home.sidemenu.heatmap.HeatMapActivity
import com.cyriren.driver.ui.home.sidemenu.noticeBoard.NoticeBoardActivity
import com.cyriren.driver.ui.home.sidemenu.packages.PackageActivity
import com.cyriren.driver.ui.home.sidemenu.profileEdit.EditProfileActivity
import com.cyriren.driver.ui.home.sidemenu.roadpickup.RoadPickUpActivity
import com.cyriren.driver.ui.home.sidemenu.settings.SettingsActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.utils.CircleImageView
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.utils.location.LocationUpdatesService
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import permissions.dispatcher.RuntimePermissions
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

@RuntimePermissions
class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, HomeContract.View,
    ServiceAllRequestFragment.OnRequestStatusChange, ConfirmScheduleFragment.OnConfirmRequest,
    ServiceRequestFragment.OnAcceptRequest {

    private var loginData: LoginModel? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means no press
     * yet.
     */
    private var mBackPressed: Long = 0
    var profile: AppDetail? = null
    private var brandName = ""

    internal fun setHeaderView() {
        profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        // Joins code and number with a hyphen, for example "+1" and "5550100" give "+1-5550100".
        val phoneCode = "${profile?.user?.phone_code}-${profile?.user?.phone_number}"

        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)?.apply {
            findViewById<TextView>(R.id.tvName)?.text = profile?.user?.name
            findViewById<TextView>(R.id.tvNumber)?.text = phoneCode

            // The rating views are hidden when either the average or the count is null or empty.
            // Both must be present to show them.
            if (profile?.user_rating?.rating_avg.isNullOrEmpty() || profile?.user_rating?.rating_count.isNullOrEmpty()) {
                findViewById<TextView>(R.id.textView)?.visibility = View.GONE
                findViewById<ImageView>(R.id.ivRating)?.visibility = View.GONE

            } else {
                findViewById<TextView>(R.id.textView)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRating)?.visibility = View.VISIBLE

                // The bar is filled from rating_count, while the text shows rating_avg.
                findViewById<RatingBar>(R.id.ratingUser)?.rating = profile?.user_rating?.rating_count?.toFloat() ?: 0f
                findViewById<TextView>(R.id.textView)?.text = profile?.user_rating?.rating_avg ?: "0"
            }

            when (profile?.category_id) {
                10, 4 -> {
                    findViewById<RelativeLayout>(R.id.rlRoadPickUp).visibility = View.GONE
                }

                else -> {
                    findViewById<RelativeLayout>(R.id.rlRoadPickUp).visibility = View.GONE
                }
            }

            // The vehicle registration number is shown when vehicle_number is null or empty.
            if (profile?.vehicle_number.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.txtUserID).text = profile?.vehicle_registration_number
            } else {
                findViewById<AppCompatTextView>(R.id.txtUserID).text = profile?.vehicle_number
            }
            // The image is cropped to a circle, and the placeholder is shown while it loads.
            Glide.with(applicationContext).setDefaultRequestOptions(
                RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.ic_profie_bg_ph)
            )
                .load("https://api.driverapp.example/images/${profile?.profile_pic}").into(
                    findViewById<CircleImageView>(R.id.imageView)
                )

            findViewById<FrameLayout>(R.id.flImage).setOnClickListener {
                // The call goes through the generated permissions dispatcher, so openEditProfile
                // runs only after its permission check passes.
                HomeActivityPermissionsDispatcher.openEditProfileWithPermissionCheck(this@HomeActivity)
            }
            val curDate =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val prefs = SharedPrefs.get()
            val data = prefs.getObject(
                PROFILE,
                AppDetail::class.java
            )
            // Licence expiry alert, based on the days left until the mulkiya validity date
            if (!profile?.mulkiya_validity.isNullOrEmpty()) {
                DateUtils.getFormattedDateForUTCLocale(data?.mulkiya_validity ?: "")?.let {
                    DateUtils.getFormattedDateForUTCLocale(data?.mulkiya_validity ?: "")?.let {
                        DateUtils.getCountOfDays(
                            curDate,
                            it
                        )
                    }?.let { days ->
                        if (days <= 0) {
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtAlert).text = getString(R.string.licence_espired)
                        } else if (days <= 5) {
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtAlert).text =
                                getString(R.string.licence_expire_in) + " " + days + " " + getString(
                                    R.string.tap_to_view_info
                                )

                        } else {
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                        }

                    }

                }
            }
            findViewById<RelativeLayout>(R.id.rlRoadPickUp).setOnClickListener {
                startActivity(Intent(
                    this@HomeActivity,
                    RoadPickUpActivity::class.java
                ).putExtra("latitude", currentLatLng?.latitude)
                    .putExtra("longitude", currentLatLng?.longitude)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                this@HomeActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }

            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtSignOut)?.setOnClickListener {
                signOut()
            }

            // The service name is found by matching the profile's category_id, then joined with
            // brandName.
            findViewById<TextView>(R.id.tvType)?.text =
                loginData?.services?.find { it.category_id == profile?.category_id }?.name + " - " + brandName
        }


    }

    /**
     * Must stay non-private so the generated dispatcher can call it. Its result comes back with
     * request code 1001.
     */
    fun openEditProfile() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        startActivityForResult(
            Intent(
                this@HomeActivity,
                EditProfileActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 1001
        )

    }

    /**
     * Back closes the start drawer first, then the end drawer. Only when both are closed does the
     * double-press exit check run.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        } else {
            if (supportFragmentManager.backStackEntryCount == 1) {
                // Two presses within 3000 ms exit. For example, a press at t shows the toast and
                // stores t. A press at t+2000 finishes, but a press at t+4000 shows the toast
                // again and stores the new time.
                if (mBackPressed + 3000 > System.currentTimeMillis()) {
                    finish()
                } else {
                    Toast.makeText(
                        this, getString(R.string.press_back),
                        Toast.LENGTH_SHORT
                    ).show()
                    mBackPressed = System.currentTimeMillis()
                }
            } else {
                // With a back stack count other than 1, back is handled only when the first
                // fragment is the SupportMapFragment. Otherwise the press does nothing.
                val myFragment = supportFragmentManager?.fragments?.get(0)

                if (myFragment is SupportMapFragment) {
                    if (mBackPressed + 3000 > System.currentTimeMillis()) {
                        super.onBackPressed()
                    } else {
                        Toast.makeText(
                            this, getString(R.string.press_back),
                            Toast.LENGTH_SHORT
                        ).show()
                        mBackPressed = System.currentTimeMillis()
                    }
                }
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main2, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The settings item is consumed with no action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every entry except the package screen opens with SINGLE_TOP. The drawer is always closed
     * afterwards, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_demo -> {
                startActivity(
                    Intent(
                        this,
                        DemoLinksActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_contact_us -> {
                startActivity(
                    Intent(
                        this,
                        ContactUsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_payments -> {
                startActivity(
                    Intent(
                        this,
                        EarningsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_settings -> {
                startActivity(
                    Intent(
                        this,
                        SettingsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_bookings -> {
                startActivity(
                    Intent(
                        this,
                        BookingsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_heat_map -> {
                startActivity(
                    Intent(
                        this,
                        HeatMapActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_noticeBoard -> {
                startActivity(
                    Intent(
                        this,
                        NoticeBoardActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_package -> {
                startActivity(
                    Intent(
                        this,
                        PackageActivity::class.java
                    )
                )
            }
            R.id.nav_payment_method -> {
                // An information dialog with no actions, since both callbacks are empty.
                AlertDialogUtil.getInstance().createOkCancelDialog(
                    this@HomeActivity,
                    R.string.nav_payment_method, R.string.request_received, R.string.ok, 0, false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {
                        override fun onOkButtonClicked() {
                        }

                        override fun onCancelButtonClicked() {
                        }
                    }
                ).show()

            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Socket listeners are removed before disconnecting, so no handler runs during teardown, and
     * the socket is then set to null. The prefs change listeners are dropped before the prefs are
     * cleared, so clearing does not trigger them.
     */
    internal fun signOut() {
        listRequests.clear()
        AppSocket.get().off()
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        SharedPrefs.with(this).removeAllSharedPrefsChangeListeners()
        SharedPrefs.with(this).removeAll()
        // finishAffinity closes this task's activities before the sign-up screen starts, so back
        // from sign-up cannot return here.
        finishAffinity()
        startActivity(Intent(this, SignupActivity::class.java))
        // The service is started again with "logged_out" set to true so it receives the sign-out.
        startService(Intent(this, LocationUpdatesService::class.java).putExtra("logged_out", true))
    }

    /**
     * Shared by all instances for the life of the process. currentLatLng is passed to the road
     * pickup screen.
     */
    companion object {
        var currentLatLng: LatLng? = null
        private val listRequests: ArrayList<OrderNew> =
            arrayListOf()
    }


}
