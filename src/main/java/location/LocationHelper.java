package location;

/**
 * Reads the last location the app saved.
 */
public class LocationHelper {

    /**
     * The last saved location whatever its age, or null; with onlyValid, an invalid fix also
     * gives null.
     */
    public static LocationInfo getLastSavedLocation(boolean onlyValid) {
        LocationInfo info = LocationManager.getInstance().getLocation(Long.MAX_VALUE);
        return info != null && (!onlyValid || info.isValid()) ? info : null;
    }
}
