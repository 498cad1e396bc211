// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

/** One page: the dimmed background with the highlights cut out and the relative guide views. */
@SuppressLint("ViewConstructor")
public class GuideLayout extends FrameLayout {
    private final GuidePage mPage;
    private final Controller mController;
    private final View mAnchor;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, GuidePage page, Controller controller, View anchor) {
        super(context);
        mPage = page;
        mController = controller;
        mAnchor = anchor;
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
        for (HighLight highLight : page.getHighLights()) {
            RelativeGuide guide = highLight.getOptions() == null ? null : highLight.getOptions().relativeGuide;
            if (guide != null) {
                View view = LayoutInflater.from(context).inflate(guide.layout, this, false);
                RelativeGuide.MarginInfo margin = guide.marginInfo(highLight.getRectF(anchor), this);
                guide.offsetMargin(margin, this, view);
                LayoutParams lp = new LayoutParams(view.getLayoutParams());
                lp.gravity = margin.gravity;
                lp.setMargins(margin.leftMargin, margin.topMargin, margin.rightMargin, margin.bottomMargin);
                addView(view, lp);
                guide.onLayoutInflated(view, controller);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mPage.getBackgroundColor());
        for (HighLight highLight : mPage.getHighLights()) {
            RectF rect = highLight.getRectF(mAnchor);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, mClearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, mClearPaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), mClearPaint);
                    break;
                default:
                    canvas.drawRect(rect, mClearPaint);
                    break;
            }
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (HighLight highLight : mPage.getHighLights()) {
                HighlightOptions options = highLight.getOptions();
                if (options != null && options.onClickListener != null
                        && highLight.getRectF(mAnchor).contains(event.getX(), event.getY())) {
                    options.onClickListener.onClick(this);
                    return true;
                }
            }
            if (mPage.isEverywhereCancelable()) {
                mController.showNextPage();
            }
        }
        return true;
    }
}
