package qsbk.app.ovo;

/**
 * Call screen of the user who calls an anchor.
 */
public class OvoUserActivity extends OvoBaseActivity {

    /**
     * True while the call to the anchor is being connected.
     */
    private boolean mOnMicConnecting;

    public boolean isOnMicConnecting() {
        return mOnMicConnecting;
    }
}
