package location;

/**
 * A location fix with its city and district.
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public String city;
    public String district;
    public long time;

    public boolean isValid() {
        return latitude != 0 || longitude != 0;
    }
}
