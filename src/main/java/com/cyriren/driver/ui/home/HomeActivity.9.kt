package com.cyriren.driver.ui.home

import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.navigation.NavigationView
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.PolylineModel
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.webservices.models.AppDetail
import io.socket.emitter.Emitter
import java.text.DecimalFormat
import kotlin.math.abs

class HomeActivity :
    LocationUpdatesHelper(),
    LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback,
    HomeContract.View,
    ServiceAllRequestFragment.OnRequestStatusChange,
    ConfirmScheduleFragment.OnConfirmRequest,
    ServiceRequestFragment.OnAcceptRequest {

    private var list = ArrayList<LatLng>()

    private var carMarker: Marker? = null
    private var currentBearing: Float = 0.0f
    private val precesion = DecimalFormat("0.00000")
    private val orderEventListener: Emitter.Listener = OrderEventListener(this)
    var valueAnimatorMove: ValueAnimator? = null
    var valueAnimatorRotate: ValueAnimator? = null
    var tts: TextToSpeech? = null
    private var animateHandler: Handler? = null
    private var animateRunnable: Runnable? = null
    private var rotateHandler: Handler? = null
    private var rotateRunnable: Runnable? = null
    private var sourceLatLong: LatLng? = null
    private var destLatLong: LatLng? = null
    private var pickLatLong: LatLng? = null
    private var line: Polyline? = null
    private lateinit var mMap: GoogleMap
    private var order: OrderNew? = null
    var profile: AppDetail? = null

    var homePresenter: HomePresenter = HomePresenter()

    private fun drawPolyLine() {
        // A confirmed order is routed from source to pickup; other orders from source to
        // destination. A missing coordinate is sent as 0.0.
        if (order?.order_status == OrderStatus.CONFIRMED) {
            homePresenter.drawPolyLine(
                sourceLatLong?.latitude ?: 0.0,
                sourceLatLong?.longitude ?: 0.0,
                pickLatLong?.latitude ?: 0.0,
                pickLatLong?.longitude ?: 0.0,
                getString(R.string.google_maps_key)
            )
        } else {
            if (order?.booking_type == "RoadPickupSkipQR") {

                homePresenter.drawPolyLine(
                    order?.pickup_latitude ?: 0.0,
                    order?.pickup_longitude ?: 0.0,
                    precesion.format(currentLatLng?.latitude).toDouble(),
                    precesion.format(currentLatLng?.longitude).toDouble(),
                    getString(R.string.google_maps_key)
                )
            } else {
                homePresenter.drawPolyLine(
                    sourceLatLong?.latitude ?: 0.0,
                    sourceLatLong?.longitude ?: 0.0,
                    destLatLong?.latitude ?: 0.0,
                    destLatLong?.longitude ?: 0.0,
                    getString(R.string.google_maps_key)
                )
            }
        }
    }

    private fun updateMarkerOfDriver(
        location: LatLng?,
        polylineModel: PolylineModel?,
        trevalDistance: Double
    ) {
        // Nothing is sent until the list holds at least two points.
        if (list.size < 2) {
            return
        }
        if (carMarker != null) {
            // A missing location is sent as (0, 0).
            sendDataToSocket(location ?: LatLng(0.0, 0.0), polylineModel, trevalDistance)
        }
    }


    /**
     * After shutdown() this TextToSpeech instance cannot speak again; a new one has to be created.
     */
    private fun resetAllToDefault() {
        stopRingTone()
        tts?.stop()
        tts?.shutdown()
        isServiceGoing = false
        showCurrentMarker(true)
        line?.remove()
        mMap.setPadding(0, 0, 0, 0)
    }

    protected override fun onDestroy() {
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
        isServiceGoing = false
        unregisterReceiver(receiverNotifications)
        unregisterReceiver(receiverToken)
        homePresenter.detachView()

        // listRequests sits in the companion object and outlives this instance, so it is emptied
        // here.
        listRequests.clear()
        // The listener holds this activity, so it is detached before destruction.
        AppSocket.get().off("OrderEvent", orderEventListener)
        super.onDestroy()
    }

    protected override fun onStop() {
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
        super.onStop()
    }

    /**
     * These fields are shared by every instance and survive recreation of the activity.
     */
    companion object {
        var currentLatLng: LatLng? = null
        var isServiceGoing = false
        val listRequests = ArrayList<OrderNew>()
    }

    protected override fun onResume() {
        super.onResume()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // All notifications posted by the app are cleared whenever the screen comes back.
        notificationManager.cancelAll()
        // Idle data is sent only when no requests are pending and a location is known.
        if (listRequests.size == 0) {
            currentLatLng?.let {
                sendIdleDataToSocket(it)
            }
        }
        if (CheckNetworkConnection.isOnline(this)) {
            // A driver stored as online is marked online again on every resume.
            if (profile?.online_status == "1") {
                homePresenter.driverStatusChange(
                    "1", profile?.directional_hire ?: "0", false
                )
            }
            val stops = SharedPrefs.with(this).getString("SAVE_STOPS", "")
            // When saved stops are present, the ongoing order is reloaded and the key is removed,
            // so this runs once per saved value.
            if (null != stops) {
                homePresenter.onGoingOrderApi()
                val sharedPrefs = SharedPrefs.with(this)
                sharedPrefs.remove("SAVE_STOPS")
            }
        } else {
            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }


    private fun rotateMarker(marker: Marker?, toRotation: Float, st: Float) {
        rotateHandler?.removeCallbacks(rotateRunnable)
        rotateHandler = Handler()
        val start = SystemClock.uptimeMillis()

        val startRotation = marker?.rotation ?: 0f
        val interpolator = LinearInterpolator()
        val rotationRotation = toRotation - startRotation
        // Reduce the turn to the shortest angle, keeping its direction.
        val normalizeEq =
            (abs(rotationRotation) % 360)

        // The turn is folded into 0..180 degrees. From 10 to 350 the raw delta is 340, which
        // becomes 20.
        val normalizeOrient = if (normalizeEq > 180.0f) 360.0f - normalizeEq else normalizeEq
        // The sign is positive for deltas of 0..180 and of -360..-180, since the latter wrap into
        // a positive turn. For a delta of -200 this gives +160; for 340 it gives -1, so rotation2
        // is -20.
        val d1 =
            if (rotationRotation >= 0 && rotationRotation <= 180 || rotationRotation <= -180 && rotationRotation >= -360) 1 else -1


        val rotation2 = normalizeOrient * d1


        val change1 = abs(rotationRotation) % 360.0f > 180.0f
        val change2 = abs(rotationRotation) % 360.0f == 180.0f

        val animator = ValueAnimator.ofFloat(startRotation, rotation2)
        animator.duration = 2000
        animator.addUpdateListener { animation -> carMarker?.rotation = (animation.animatedValue as Float) }
        animator.start()
    }


    private interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                // Latitude never wraps, so plain linear interpolation is enough.
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (abs(lngDelta) > 180) {
                    // From 170 to -170 the raw delta is -340 and becomes +20, so the path crosses
                    // the 180th meridian eastward. The longitude passes 180 on the way, and LatLng
                    // wraps it back into range.
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    private fun animateMarker() {
        if (carMarker != null) {
            val startPosition = carMarker?.position
            val endPosition = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
            val carMarkerRotate = carMarker?.rotation

            val interpolator = LatLngInterpolator.LinearFixed()
            // The previous move is cancelled so that two animators never set the position at once.
            // The new move starts from wherever the marker has stopped.
            valueAnimatorMove?.cancel()
            valueAnimatorMove = ValueAnimator.ofFloat(0f, 1f)
            // The move lasts 10 s, while rotation runs alongside it for 5 s.
            valueAnimatorMove?.setDuration(10000)
            valueAnimatorMove?.setInterpolator(LinearInterpolator())
            valueAnimatorMove?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    try {
                        val animatedFraction: Float = animation.getAnimatedFraction()
                        val newPosition: LatLng =
                            interpolator.interpolate(animatedFraction, startPosition ?: LatLng(0.0, 0.0), endPosition)
                        carMarker?.position = newPosition
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            valueAnimatorMove?.start()
            rotateMarker()
        }
    }

    private fun rotateMarker() {
        if (carMarker != null) {
            val startPosition = carMarker?.position
            val endPosition = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)

            val interpolator = LatLngInterpolator.LinearFixed()
            // Cancelling first keeps a single rotation animator per marker.
            valueAnimatorRotate?.cancel()
            val startRotation =
                carMarker?.rotation
            valueAnimatorRotate = ValueAnimator.ofFloat(0f, 1f)
            valueAnimatorRotate?.setDuration(5000)
            valueAnimatorRotate?.setInterpolator(LinearInterpolator())
            valueAnimatorRotate?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    try {
                        val animatedFraction: Float = animation.getAnimatedFraction()
                        val newPosition: LatLng =
                            interpolator.interpolate(animatedFraction, startPosition ?: LatLng(0.0, 0.0), endPosition)
                        carMarker?.rotation =
                            computeRotation(animatedFraction, startRotation ?: 0f, currentBearing)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            valueAnimatorRotate?.start()
        }
    }

    private fun animateMarker(
        marker: Marker,
        toPosition: LatLng,
        hideMarker: Boolean
    ) {
        // Any unfinished slide is stopped before a new one is scheduled.
        if (null != animateHandler && null != animateRunnable) {
            animateHandler?.removeCallbacks(animateRunnable)
        }
        animateHandler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj: Projection? = mMap.projection
        val startPoint: Point? = proj?.toScreenLocation(marker.position)
        // The start point is taken from the screen position and mapped back, so the slide begins
        // where the projection places the marker.
        val startLatLng: LatLng? = proj?.fromScreenLocation(startPoint)
        val duration = 3500
        val interpolator = LinearInterpolator()

        animateRunnable = object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // t is the share of the 3500 ms that has elapsed; after 1750 ms, t is 0.5 and the
                // marker sits midway.
                val t: Float = interpolator.getInterpolation(elapsed
                    .toFloat() / duration)
                val lng: Double = t * toPosition.longitude + (1 - t) *
                        (startLatLng?.longitude ?: 0.0)
                val lat: Double = t * toPosition.latitude + (1 - t) *
                        (startLatLng?.latitude ?: 0.0)
                marker.position = LatLng(lat, lng)
                if (t < 1.0) { // Post again 16ms later.
                    animateHandler?.postDelayed(this, 16)
                } else {
                    // Visibility changes only once the slide has reached its end.
                    marker.isVisible = !hideMarker
                }
            }
        }
        animateHandler?.post(animateRunnable)
    }
}
