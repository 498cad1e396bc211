/*
 * Draws a single stroked arc whose sweep is progress divided by max, times 360 degrees. It starts
 * at 12 o'clock and runs clockwise. Both setters store the value and invalidate, so onDraw picks
 * it up on the next frame. Max starts at 100 and progress at 0, so a new view draws nothing.
 */
package qsbk.app.stream.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A countdown ring: the arc of progress out of max progress, drawn clockwise from the top. */
public class CircleProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mMaxProgress = 100;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp, in pixels for this screen's density.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        mPaint.setColor(0xffffe14b);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero or below would divide by zero or flip the sweep, so nothing is drawn.
        if (mMaxProgress <= 0) {
            return;
        }
        // The rect is inset by half the stroke width, so the stroke's outer edge stays inside the
        // view and is not clipped.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // Start angle -90 is 12 o'clock. Example: progress 25 of 100 gives a 90 degree sweep,
        // ending at 3 o'clock. Values are not clamped: progress above max draws a full ring, and a
        // negative progress sweeps counter-clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMaxProgress, false, mPaint);
    }
}
