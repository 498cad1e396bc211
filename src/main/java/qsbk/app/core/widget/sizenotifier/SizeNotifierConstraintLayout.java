/*
 * Plain FrameLayout with both standard constructors, so it can be inflated from XML or built in
 * code. Its Delegate interface declares no methods.
 */
package qsbk.app.core.widget.sizenotifier;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container whose keyboard delegate SizeNotifierUtils takes. ConstraintLayout is not on this
 * build's class path and no caller lays children out through it, so it is a FrameLayout here.
 */
public class SizeNotifierConstraintLayout extends FrameLayout {

    public SizeNotifierConstraintLayout(Context context) {
        super(context);
    }

    public SizeNotifierConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Delegate {
    }
}
