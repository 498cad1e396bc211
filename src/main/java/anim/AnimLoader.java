/*
 * Plays a raw-resource animation on a Fresco drawee view, starting by itself once loaded.
 */
package anim;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 在 SimpleDraweeView 上自动播放 raw 中的动图。
 */
public class AnimLoader {

    public static void loadAnim(SimpleDraweeView view, int rawRes) {
        // Passing the view's current controller lets Fresco reuse it instead of building a fresh
        // one on every call.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(rawRes))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build());
    }
}
