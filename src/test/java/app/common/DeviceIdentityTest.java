/*
 * Checks the fallback order of DeviceIdUtils, how OaidHelper reads its cached OAID, and how
 * SystemProperties and RegionUtils read the region property. The device id stays a locally
 * generated value until the privacy policy is accepted and READ_PHONE_STATE is granted, and only
 * then does it switch to AppInfo's id.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.robolectric.Shadows.shadowOf;

/** S10: device id, OAID cache, system properties and region. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @Test
    public void localDeviceIdUntilPrivacyAndPhoneStateAllowIt() {
        AppPrefs.INSTANCE.setUserPrivacyPolicy(false);
        String local = DeviceIdUtils.getDeviceId();
        // The local id has a fixed 16-character prefix followed by 16 uppercase hex characters,
        // and later calls, including the overload taking true, return the same value.
        assertTrue(local, local.matches("A987CD20BE654321[0-9A-F]{16}"));
        assertEquals(local, DeviceIdUtils.getDeviceId(true));

        AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
        // Accepting the policy alone leaves the local id in place; the phone-state grant is needed
        // as well.
        assertEquals(local, DeviceIdUtils.getDeviceId());
        shadowOf((Application) AppRuntime.getInstance().getAppContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(AppInfo.getDeviceId(), DeviceIdUtils.getDeviceId());
    }

    @Test
    public void oaidIsTakenFromTheCacheOrLeftUnset() {
        AppPrefs.INSTANCE.setValue(OaidHelper.LOCAL_OAID, "9F89C84A559F573636A47FF8DAED0D33");
        OaidHelper emptyCached = new OaidHelper();
        // The cached value set above is rejected: getLocalOAID returns null, and the stored key is
        // overwritten with an empty string.
        assertNull(emptyCached.getLocalOAID());
        assertEquals("", AppPrefs.INSTANCE.getValue(OaidHelper.LOCAL_OAID, "x"));
        // No vendor id service on this host: the SDK answers unsupported and nothing is stored.
        emptyCached.initOAID(AppRuntime.getInstance().getAppContext());
        assertNull(emptyCached.getLocalOAID());

        AppPrefs.INSTANCE.setValue(OaidHelper.LOCAL_OAID, "ABC");
        // An ordinary cached value is returned as it was stored.
        assertEquals("ABC", new OaidHelper().getLocalOAID());
    }

    @Test
    public void regionComesFromTheFirstSetProperty() {
        ShadowSystemProperties.override("ro.product.locale.region", " CN ");
        // get trims the surrounding spaces from the override, and a missing key reads as an empty
        // string here.
        assertEquals("CN", SystemProperties.get("ro.product.locale.region"));
        assertEquals("", SystemProperties.get("no.such.key", "d"));
        assertTrue(RegionUtils.isRegionCN());
        // The region is reported in lower case.
        assertEquals("cn", RegionUtils.getRegion());
    }
}
