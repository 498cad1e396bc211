/*
 * A mutable location fix; fixes read from the system's last known location carry no city, so they
 * test invalid.
 */
package location;

/**
 * 一次定位结果。
 */
public class LocationInfo {

    public double longitude;
    public double latitude;
    public String city;
    public String district;
    /**
     * 定位时间，毫秒
     */
    public long time;

    /**
     * 有城市信息的定位
     */
    public boolean isValid() {
        return city != null && !city.isEmpty();
    }
}
