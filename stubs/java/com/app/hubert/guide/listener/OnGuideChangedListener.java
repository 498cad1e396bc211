// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

/** Told when the guide shows and when it goes, by remove() or past its last page. */
public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
