// Stand-in for the BoostMultiDex library (not served): multidex loading only matters below API 21, so
// installing does nothing here.
package com.bytedance.boost_multidex;

import android.content.Context;

public class BoostMultiDex {

    public static void install(Context context) {
    }
}
