package qsbk.app.ovo;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Call screen of the user who calls an anchor.
 */
@Route(path = "/ovo/detail")
public class OvoUserActivity extends OvoBaseActivity {

    /**
     * True while the call to the anchor is being connected.
     */
    private boolean mOnMicConnecting;

    public boolean isOnMicConnecting() {
        return mOnMicConnecting;
    }
}
