/*
 * Fetches the device OAID through MdidSdkHelper, keeps only its MD5 hash in memory and in AppPrefs
 * under LOCAL_OAID, and serves that hash to callers. The lazily built singleton loads a stored
 * hash in its constructor. initOAID skips the SDK whenever a hash is already held. Otherwise the
 * SDK's listener later either hashes, saves and reports the identifier, or clears the stored value
 * when the identifier is empty or all zeros. getLocalOAID stays null until a hash exists.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import app.stats.StatFacade;

public class OaidHelper {

  /**
   * volatile so that the double-checked locking in instance publishes a fully constructed object.
   */
  private static volatile OaidHelper mInstance = null;
  private final String EMPTY_OAID = "00000000-0000-0000-0000-000000000000";
  private final String EMPTY_OAID_MD5 = "9F89C84A559F573636A47FF8DAED0D33";

  private final String TAG = "OAIDHelper";
  private String mLocalOAID;
  public static final String LOCAL_OAID = "_local_oaid_";

  public OaidHelper() {
    String localOaid = AppPrefs.INSTANCE.getValue(LOCAL_OAID, "");
    if (!TextUtils.isEmpty(localOaid)) {
      // A stored value equal to EMPTY_OAID_MD5 is discarded and the preference reset to empty,
      // leaving mLocalOAID null.
      if (!TextUtils.equals(localOaid, EMPTY_OAID_MD5)) {
        mLocalOAID = localOaid;
      } else {
        AppPrefs.INSTANCE.setValue(LOCAL_OAID, "");
      }
    }
  }

  private int initMdidSdk(Context cxt, IIdentifierListener listener) {
    // The return code is only logged by getDeviceIds. The identifier itself arrives later through
    // the listener.
    return MdidSdkHelper.InitSdk(cxt, true, listener);
  }

  private void getDeviceIds(Context cxt, IIdentifierListener listener) {
    int errCode = initMdidSdk(cxt, listener);
    // Each known code is logged as an error by name, and any other code at debug level. No case
    // retries the call or cancels the listener.
    if (1008612 == errCode) {
      Logger.e(TAG, "err msg: INIT_ERROR_DEVICE_NOSUPPORT");
    } else if (1008613 == errCode) {
      Logger.e(TAG, "err msg: INIT_ERROR_LOAD_CONFIGFILE");
    } else if (1008611 == errCode) {
      Logger.e(TAG, "err msg: INIT_ERROR_MANUFACTURER_NOSUPPORT");
    } else if (1008614 == errCode) {
      Logger.e(TAG, "err msg: INIT_ERROR_RESULT_DELAY");
    } else if (1008615 == errCode) {
      Logger.e(TAG, "err msg: INIT_HELPER_CALL_ERROR");
    } else if (1008610 == errCode) {
      Logger.e(TAG, "err msg: INIT_ERROR_BEGIN");
    } else {
      Logger.d(TAG, "err code: " + errCode);
    }
  }

  public static OaidHelper instance() {
    if (mInstance == null) {
      synchronized (OaidHelper.class) {
        if (mInstance == null) {
          mInstance = new OaidHelper();
        }
      }
    }
    return mInstance;
  }

  /**
   * 获取本地OAID(经MD5加密)，本地不存在时返回null
   *
   * @return 本地OAID
   */
  public String getLocalOAID() {
    return mLocalOAID;
  }

  public void initOAID(Context context) {

    // A hash loaded from preferences or set by an earlier callback makes the SDK call unnecessary.
    if (!TextUtils.isEmpty(mLocalOAID)) {
      Logger.d(TAG, "local oaid " + mLocalOAID + " exist, ignore init.");
      return;
    }

    getDeviceIds(context, new IIdentifierListener() {
      @Override public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier or an unsupported device leaves the current value and the preference
        // untouched.
        if (idSupplier != null && isSupport) {
          String oaid = idSupplier.getOAID();
          Logger.d(TAG, "oaid " + oaid);
          if (!TextUtils.isEmpty(oaid)
              && !TextUtils.equals(oaid, EMPTY_OAID)) {
            // Only the hash is kept and persisted. The raw value goes to the log and to StatFacade
            // together with its hash.
            mLocalOAID = Md5Utils.encryptMD5(oaid);
            Logger.d(TAG, "did " + mLocalOAID);
            AppPrefs.INSTANCE.setValue(LOCAL_OAID, mLocalOAID);
            StatFacade.onEvent("oaid", oaid, mLocalOAID);
          } else {
            // An empty or all-zero identifier clears both memory and the preference, so the next
            // initOAID queries the SDK again.
            mLocalOAID = null;
            AppPrefs.INSTANCE.setValue(LOCAL_OAID, "");
          }
        }
      }
    });
  }

  public void setLocalOAID(String localOAID) {
    // Replaces only the in-memory value. The preference keeps whatever was last saved.
    this.mLocalOAID = localOAID;
  }
}
