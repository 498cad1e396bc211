package app.common;

import android.content.Context;

public class PackageUtil {

    public static final String PACKAGE_REMIX = "qsbk.app.remix";

    public static boolean isPackageRemix(Context context) {
        return PACKAGE_REMIX.equals(context.getPackageName());
    }
}
