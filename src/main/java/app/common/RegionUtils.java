/*
 * Finds the device's region code once and caches it in lower case. It tries the MIUI region
 * property, the product locale region, persist.sys.country and finally the default locale's
 * country, each used only if the previous one is empty.
 */
package app.common;

import android.text.TextUtils;

import java.util.Locale;

public class RegionUtils {


    private static String sRegion;

    public static String getRegion() {
        // An empty final result is cached too, since only null triggers the lookup.
        if (sRegion != null) {
            return sRegion;
        }
        String region = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("persist.sys.country", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        sRegion = region.toLowerCase();
        return sRegion;
    }

    /**
     * Whether the region is China
     *
     * @return true if it's China region
     */
    public static boolean isRegionCN() {
        String country = getRegion();
        Logger.d("RegionUtils", "region " + country);
        return "cn".equalsIgnoreCase(country);
    }
}
