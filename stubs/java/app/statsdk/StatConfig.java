// Stand-in for the in-house stat SDK (not served): settings sent with every report.
package app.statsdk;

public class StatConfig {

    private static final StatConfig sInstance = new StatConfig();

    private String mExtra;

    private StatConfig() {
    }

    public static StatConfig getInstance() {
        return sInstance;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
