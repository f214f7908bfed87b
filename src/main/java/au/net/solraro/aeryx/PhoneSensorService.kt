package au.net.solraro.aeryx

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The phone's own GPS fix, from the time it is made until [stop]. Without the location permission
 * nothing is asked of the GPS and [location] stays null.
 */
@SuppressLint("MissingPermission")
class PhoneSensorService(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val _location = MutableStateFlow<Location?>(null)
    val location: StateFlow<Location?> get() = _location
    private val listener = LocationListener { _location.value = it }

    init {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Seeds the flow with the last GPS fix, which may be null, so readers need not wait
            // for the first update.
            _location.value = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // Asks for a fix every second with no minimum distance. Callbacks run on the main
            // looper, so the flow is written there.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1_000L, 0f, listener, Looper.getMainLooper())
        }
    }

    fun stop() {
        // After this the flow keeps its last fix but never changes again.
        locationManager.removeUpdates(listener)
    }
}
