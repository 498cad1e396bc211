package location;

/**
 * Keeps the last location fix.
 */
public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    private LocationInfo mLocation;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public void setLocation(LocationInfo location) {
        mLocation = location;
    }

    /**
     * @return the last fix if it is at most maxAgeMs old, else null
     */
    public LocationInfo getLocation(long maxAgeMs) {
        if (mLocation == null || System.currentTimeMillis() - mLocation.time > maxAgeMs) {
            return null;
        }
        return mLocation;
    }
}
