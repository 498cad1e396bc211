/*
 * Tells from the running package name whether this is the remix package or any other package.
 */
package app.common;

import android.content.Context;

public class PackageUtil {

    public static final String PACKAGE_REMIX = "qsbk.app.remix";

    public static boolean isPackageRemix(Context context) {
        return PACKAGE_REMIX.equals(context.getPackageName());
    }

    /**
     * 马甲包：包名不是 remix 的同一应用
     */
    public static boolean isPackageMajia(Context context) {
        return !isPackageRemix(context);
    }
}
