package result;

import android.app.Activity;

/**
 * A key that tells apart the results meant for one page instance.
 */
public class ResultKeyHelper {

    /**
     * The value is in 0 to 65535, since only the low 16 bits of the identity hash are kept. Two
     * different pages can get the same key.
     */
    public static int resultKey(Activity activity) {
        return System.identityHashCode(activity) & 0xFFFF;
    }
}
