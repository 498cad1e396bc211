/*
 * Ties network location updates to a lifecycle: it registers only while enabled and at least
 * STARTED, and unregisters on stop, disable or destroy. Each fix is geocoded on the main thread,
 * stored in LocationManager, and then passed to the callback.
 */
package qsbk.app.core.map

import android.annotation.SuppressLint
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common.AppRuntime
import java.io.IOException
import location.LocationInfo
import location.LocationManager

/**
 * Asks the system for location fixes while enabled and the page is started, fills each fix's city and
 * district from the geocoder, keeps it in LocationManager and hands it to the callback.
 */
class LocationDelegate(
    private val lifecycle: Lifecycle,
    enabled: Boolean,
    private val callback: (LocationInfo) -> Unit
) : LifecycleEventObserver, LocationListener {

    var enabled: Boolean = enabled
        set(value) {
            field = value
            // Setting the flag re-evaluates at once, so enabling on a started page starts updates
            // without waiting for a lifecycle event.
            update()
        }

    /**
     * Guards against registering twice and makes stop a no-op when nothing is registered.
     */
    private var requesting = false

    private val geocoder = Geocoder(AppRuntime.getInstance().appContext)

    init {
        // addObserver replays events up to the current state synchronously, so this block comes
        // last, after the fields that update reads are set.
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.removeObserver(this)
            stop()
        } else {
            // During ON_STOP the state is already CREATED, so update stops the requests, while
            // ON_PAUSE still reads STARTED and keeps them.
            update()
        }
    }

    private fun systemManager(): android.location.LocationManager? =
        AppRuntime.getInstance().appContext.getSystemService(android.content.Context.LOCATION_SERVICE) as? android.location.LocationManager

    @SuppressLint("MissingPermission")
    private fun update() {
        val active = enabled && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        if (active && !requesting) {
            val manager = systemManager() ?: return
            try {
                // A zero interval and zero distance ask for every update, delivered on the main
                // looper.
                manager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
                requesting = true
            } catch (e: SecurityException) {
                // A missing permission or provider leaves requesting false, so the next event or
                // enabled change retries.
                requesting = false
            } catch (e: IllegalArgumentException) {
                requesting = false
            }
        } else if (!active) {
            stop()
        }
    }

    private fun stop() {
        if (requesting) {
            systemManager()?.removeUpdates(this)
            requesting = false
        }
    }

    override fun onLocationChanged(location: Location) {
        val info = LocationInfo()
        info.latitude = location.latitude
        info.longitude = location.longitude
        try {
            @Suppress("DEPRECATION")
            val address = geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            // A null or empty geocoder result leaves city and district null, and such a fix fails
            // LocationInfo.isValid.
            info.city = address?.locality
            info.district = address?.subLocality
        } catch (e: IOException) {
            // no address service: the fix stays without a city
        }
        // The time is when the fix arrived, not location.getTime, and the fix is stored before the
        // callback sees it.
        info.time = System.currentTimeMillis()
        LocationManager.getInstance().setLocation(info)
        callback(info)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
