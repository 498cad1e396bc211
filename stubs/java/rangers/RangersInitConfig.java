// Stand-in for the analytics SDK (not served): the settings the app starts the SDK with.
package rangers;

import rangerskit.RangersPicker;

public class RangersInitConfig {

    private final String mAppId;
    private final String mChannel;
    private String mAppName;
    private boolean mAutoStart;
    private String mVersion;
    private int mVersionCode;
    private String mVersionMinor;
    private int mUriConfig;
    private ILogger mLogger;
    private RangersPicker mPicker;
    private boolean mAbEnable;

    public RangersInitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public String getAppId() {
        return mAppId;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionMinor(String versionMinor) {
        mVersionMinor = versionMinor;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public void setPicker(RangersPicker picker) {
        mPicker = picker;
    }

    public void setAbEnable(boolean abEnable) {
        mAbEnable = abEnable;
    }

    @Override
    public String toString() {
        return "app " + mAppId + "/" + mAppName + ", channel " + mChannel + ", version " + mVersion + "("
                + mVersionCode + ", " + mVersionMinor + "), uri " + mUriConfig + ", auto start " + mAutoStart
                + ", ab " + mAbEnable + ", picker " + (mPicker != null);
    }
}
