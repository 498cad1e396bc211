/*
 * Keeps one location fix in a process singleton. getLocation returns it while it is young enough,
 * and otherwise replaces it with the system's last known network fix, which needs the coarse
 * permission and has no city.
 */
package location;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import app.common.AppRuntime;
import app.common.PermissionUtils;

/**
 * 最近一次定位结果；过期或没有定位权限时为 null。
 */
public class LocationManager {

    private static final LocationManager sInstance = new LocationManager();

    private LocationInfo mLocation;

    public static LocationManager getInstance() {
        return sInstance;
    }

    public void setLocation(LocationInfo location) {
        mLocation = location;
    }

    /**
     * @param maxAgeMs 结果最长有效时间
     */
    public LocationInfo getLocation(long maxAgeMs) {
        if (mLocation == null || System.currentTimeMillis() - mLocation.time > maxAgeMs) {
            // The replacement is stored even when it is null or also too old, so a missing
            // permission clears the kept fix.
            mLocation = readLastKnown();
        }
        // Example: with maxAgeMs 60000 and a kept fix 90 s old, a 30 s old system fix is stored
        // and returned, while a 120 s old one is stored but null is returned.
        if (mLocation != null && System.currentTimeMillis() - mLocation.time > maxAgeMs) {
            return null;
        }
        return mLocation;
    }

    @SuppressWarnings("MissingPermission")
    private LocationInfo readLastKnown() {
        Context context = AppRuntime.getInstance().getAppContext();
        if (!PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.longitude = location.getLongitude();
        info.latitude = location.getLatitude();
        info.time = location.getTime();
        return info;
    }
}
