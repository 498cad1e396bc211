/*
 * Checks whether the app may locate the device and whether it can, and reads the last fix kept by
 * location.LocationManager; the singleton holds no state of its own.
 */
package location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Location permission and service checks.
 */
public class LocationHelper {
    private static final LocationHelper INSTANCE = new LocationHelper();

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public boolean checkAppPermissionLocation(Activity activity) {
        // Either the coarse or the fine permission counts as granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationServiceEnabled(Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing system service counts as off, and either GPS or the network provider being
        // enabled is enough.
        return manager != null && (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The last saved location whatever its age, or null; with onlyValid, an invalid fix also
     * gives null.
     */
    public static LocationInfo getLastSavedLocation(boolean onlyValid) {
        // Passing Long.MAX_VALUE as the maximum age keeps a stored fix from being dropped for its
        // age, and the system's last known fix is read only when no fix is stored.
        LocationInfo info = LocationManager.getInstance().getLocation(Long.MAX_VALUE);
        return info != null && (!onlyValid || info.isValid()) ? info : null;
    }
}
