// Stand-in for the newbie guide library (com.app.hubert.guide, not served here): a small working
// replacement with the members the app calls. It lays a dimmed page over an anchor view, cuts the
// highlighted views out of it, draws the app's highlight decoration and places each relative guide
// layout beside its highlight.
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }
}
