/*
 * Rounds a view's corners on Android 5.0 and later by giving it a rounded-rectangle outline and
 * clipping drawing to it.
 */
package app.common;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * View Outline 工具
 */
public final class ViewOutlineUtils {
    /**
     * 在view中通过outline 实现 view的圆角
     *
     * 需要代码显式调用
     * @param view
     * @param corner
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setCornerAfterLollipop(View view, final int corner) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(view!=null && corner > 0){
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        Rect rect=new Rect();
                        view.getDrawingRect(rect);
                        // Shifts the rectangle to the origin, since the outline uses the view's
                        // own coordinates while the drawing rect includes scroll offsets.
                        rect = new Rect(0, 0, rect.right-rect.left-0, rect.bottom-rect.top-0);
                        // The radius is capped at half the shorter side. For example, a 100×40
                        // view with corner 30 gets radius 20, which gives a pill shape.
                        outline.setRoundRect(rect,Math.min(Math.min(rect.width()/2,rect.height()/2),corner));
                    }
                });
                view.setClipToOutline(true);
            }
        }
    }
}
