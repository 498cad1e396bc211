/*
 * Draws dashed outlines around a highlighted view rectangle for on-screen guides, and reports
 * guide events to the stats service. The circle, plain-rectangle and rounded-rectangle drawers
 * each copy the given rectangle, grow it by padding on every side and stroke it with the paint
 * from generatePaint. The gift stat methods read the gift round from GuideManager and send it with
 * the mode and the user action. The live-room and 1v1 stats also send a cover event unless the
 * recommend-follow preference is set.
 */
package app.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.stats.StatServiceHelper;

import org.json.JSONObject;

import app.common.AppPrefs;
import app.common.ScreenUtils;

public final class GuideHelper {
    public static final String ACTION_ENTER = "enter";
    public static final String ACTION_SHOW = "show";
    public static final String MODE_STRONG = "Strong";
    public static final String MODE_WEAK = "Weak";
    public static final String ACTION_CLICK = "click";

    /**
     * The circle is centred in the padded rectangle and its radius is half the shorter side, so it
     * never reaches past the padded bounds; for a 100x60 rectangle with padding 10 the padded box
     * is 120x80 and the radius is 40.
     */
    public static void drawCircleHighlight(Canvas canvas, RectF itemRect, int padding) {
        RectF highlightRectF = new RectF(itemRect);
        highlightRectF.left = highlightRectF.left - padding;
        highlightRectF.right = highlightRectF.right + padding;
        highlightRectF.top = highlightRectF.top - padding;
        highlightRectF.bottom = highlightRectF.bottom + padding;
        float halfWidth = highlightRectF.width() * 1F / 2F;
        float halfHeight = highlightRectF.height() * 1F / 2F;
        float centreX = highlightRectF.left + halfWidth;
        float centreY = highlightRectF.top + halfHeight;
        float radius = Math.min(halfWidth, halfHeight);
        Paint paint = generatePaint();
        canvas.drawCircle(centreX, centreY, radius, paint);
    }

    /**
     * Rounded outline with no padding and the default 10dp corner radius.
     */
    public static void drawHighlight(Canvas canvas, RectF rect) {
        drawHighlight(canvas, rect, 0);
    }

    public static void drawRectHighlight(Canvas canvas, RectF itemRect) {
        drawRectHighlight(canvas, itemRect, 0);
    }

    /**
     * Builds a new anti-aliased white stroke on each call, 2dp wide and dashed as 8dp drawn then a
     * 2dp gap.
     */
    private static Paint generatePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dp2Px(2));
        paint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils.dp2Px(8), ScreenUtils.dp2Px(2)}, 0));
        return paint;
    }

    /**
     * Strong mode always reports round 1; weak mode reports 2 to 4, depending on how far the weak
     * send guide has gone.
     */
    public static void statGiftGuideOfChoose(Context context, boolean isStrong, String userAction) {
        int stepNum = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToSelectGift", stepNum, isStrong ? MODE_STRONG : MODE_WEAK, userAction);
    }

    public static void statGiftGuideOfGet(Context context, boolean isStrong, String userAction) {
        int stepNum = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToGetGift", stepNum, isStrong ? MODE_STRONG : MODE_WEAK, userAction);
    }

    public static void statGiftGuideOfSend(Context context, boolean isStrong, String userAction) {
        int stepNum = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToSendGift", stepNum, isStrong ? MODE_STRONG : MODE_WEAK, userAction);
    }

    /**
     * Every value is put as a string, including the round number, and the map is wrapped in a
     * JSONObject before sending.
     */
    private static void statGuideGift(String event, int guideToStep, String mode, String userAction) {
        Map<String, String> stateMap = new HashMap<>();
        stateMap.put("guideToStep", guideToStep + "");
        stateMap.put("GuideMode", mode);
        stateMap.put("userAction", userAction);
        StatServiceHelper.onEvent(event, new JSONObject(stateMap));
    }

    /**
     * Audio calls are tagged "f" in CallMode and all other calls "p".
     */
    public static void statDateGuide(boolean isAudio, String action) {
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("CallMode", isAudio ? "f" : "p");
        stateMap.put("userAction", action);
        StatServiceHelper.onEvent("GuideToCall", stateMap);
    }

    /**
     * Always logs GuideToLiveRoom. When the recommend-follow preference is off, it also logs the
     * cover expose event for ACTION_SHOW and the cover click event for any other action,
     * ACTION_ENTER included.
     */
    public static void statLiveRoomGuide(String action) {
        StatServiceHelper.onEvent("GuideToLiveRoom", "userAction", action);
        if (!AppPrefs.INSTANCE.getRcmdFollow()) {
            StatServiceHelper.onEvent(TextUtils.equals(action, ACTION_SHOW)
                    ? "mobile_guide_cover_expose" : "mobile_guide_cover_click");
        }
    }

    /**
     * Follows the same pattern as statLiveRoomGuide, with the 1v1 event names.
     */
    public static void statOvoGuide(String action) {
        StatServiceHelper.onEvent("GuideTo1V1", "userAction", action);
        if (!AppPrefs.INSTANCE.getRcmdFollow()) {
            StatServiceHelper.onEvent(TextUtils.equals(action, ACTION_SHOW)
                    ? "mobile_guide_1v1cover_expose" : "mobile_guide_1v1cover_click");
        }
    }

    public static void statQuickChatGuide(String action) {
        StatServiceHelper.onEvent("GuideQuickRoomSms", "userAction", action);
    }

    /**
     * The 10dp radius is converted to pixels before the rounded outline is drawn.
     */
    public static void drawHighlight(Canvas canvas, RectF rect, int padding) {
        drawHighlight(canvas, rect, ScreenUtils.dp2Px(10), padding);
    }

    public static void drawRectHighlight(Canvas canvas, RectF itemRect, int padding) {
        RectF highlightRectF = new RectF(itemRect);
        highlightRectF.left = highlightRectF.left - padding;
        highlightRectF.right = highlightRectF.right + padding;
        highlightRectF.top = highlightRectF.top - padding;
        highlightRectF.bottom = highlightRectF.bottom + padding;
        Paint paint = generatePaint();
        canvas.drawRect(highlightRectF, paint);
    }

    /**
     * Padding is subtracted from left and top and added to right and bottom, so a negative padding
     * shrinks the outline inside the item; radius is used for both corner radii.
     */
    public static void drawHighlight(Canvas canvas, RectF itemRect, int radius, int padding) {
        RectF highlightRectF = new RectF(itemRect);
        highlightRectF.left = highlightRectF.left - padding;
        highlightRectF.right = highlightRectF.right + padding;
        highlightRectF.top = highlightRectF.top - padding;
        highlightRectF.bottom = highlightRectF.bottom + padding;
        Paint paint = generatePaint();
        canvas.drawRoundRect(highlightRectF, radius, radius, paint);
    }
}
