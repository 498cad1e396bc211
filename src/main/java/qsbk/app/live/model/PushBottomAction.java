/*
 * Builds the push page's bottom panels as lists of actions bound to a LivePushActivity. The two
 * presets fill an id list in panel order and pass it to the list overload. That overload maps each
 * id through create and drops any id create does not know. Titles and targets are fixed when an
 * action is built, from the activity's state at that moment, so a panel must be rebuilt to show a
 * later change.
 */
package qsbk.app.live.model;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.live.ui.LivePushActivity;

/**
 * An action of the push page's bottom panel: an id, a title and what it does.
 */
public class PushBottomAction {
    /**
     * These ids only name actions; panel order comes from the order ids are added, not from their
     * values.
     */
    public static final int ID_MUTE = 1;
    public static final int ID_SWITCH_CAMERA = 2;
    public static final int ID_ADMIN = 3;
    public static final int ID_BEAUTY = 4;
    public static final int ID_PIXEL = 5;
    public static final int ID_STICKER = 6;
    public static final int ID_PK = 7;
    public static final int ID_WIDGET = 8;
    public static final int ID_FONT_SIZE = 9;
    public static final int ID_PUNCH_IN = 10;
    public static final int ID_RED_ENVELOPES = 11;

    public final int id;
    public final String title;
    public final Runnable action;

    public PushBottomAction(int id, String title, Runnable action) {
        this.id = id;
        this.title = title;
        this.action = action;
    }

    /**
     * The panel during a live; red envelopes only when enabled.
     */
    public static List<PushBottomAction> createMoreActions(LivePushActivity activity, boolean redEnvelopeEnabled) {
        List<Integer> ids = new ArrayList<>();
        ids.add(ID_MUTE);
        ids.add(ID_SWITCH_CAMERA);
        ids.add(ID_PIXEL);
        ids.add(ID_ADMIN);
        ids.add(ID_FONT_SIZE);
        ids.add(ID_PUNCH_IN);
        // This gives six actions without red envelopes and seven with them, with red envelopes
        // always last.
        if (redEnvelopeEnabled) {
            ids.add(ID_RED_ENVELOPES);
        }
        return createMoreActions(activity, ids);
    }

    /**
     * The decoration panel.
     */
    public static List<PushBottomAction> createToolActions(LivePushActivity activity) {
        List<Integer> ids = new ArrayList<>();
        ids.add(ID_BEAUTY);
        ids.add(ID_STICKER);
        ids.add(ID_WIDGET);
        ids.add(ID_PK);
        // Reuses the list overload, so the decoration panel follows the same build and skip rules.
        return createMoreActions(activity, ids);
    }

    /**
     * For an unknown id, create returns null and the id is skipped, so the list may be shorter
     * than ids: ids 1, 99, 2 give two actions.
     */
    public static List<PushBottomAction> createMoreActions(LivePushActivity activity, List<Integer> ids) {
        List<PushBottomAction> list = new ArrayList<>();
        for (int id : ids) {
            PushBottomAction action = create(activity, id);
            if (action != null) {
                list.add(action);
            }
        }
        return list;
    }

    private static PushBottomAction create(LivePushActivity activity, int id) {
        switch (id) {
            case ID_MUTE:
                // The title is read from isMute once, when the action is built; running the action
                // does not rename it.
                return new PushBottomAction(id, activity.isMute() ? "静音" : "取消静音", activity::doMute);
            case ID_SWITCH_CAMERA:
                return new PushBottomAction(id, "翻转", activity::doSwitchCamera);
            case ID_ADMIN:
                return new PushBottomAction(id, "管理员", activity::showAdminList);
            case ID_BEAUTY:
                return new PushBottomAction(id, "美颜", activity::doBeauty);
            case ID_PIXEL:
                // mLiving picks the target at build time: the in-living switch during a live,
                // otherwise onSwitchPixel.
                return new PushBottomAction(id, "清晰度", activity.mLiving ? activity::doSwitchPixelInLiving : activity::onSwitchPixel);
            case ID_STICKER:
                return new PushBottomAction(id, "贴纸", activity::doSticker);
            case ID_PK:
                return new PushBottomAction(id, "PK", activity::doPk);
            case ID_WIDGET:
                return new PushBottomAction(id, "挂件", activity::doShowWidget);
            case ID_FONT_SIZE:
                return new PushBottomAction(id, "字号", activity::doFontSize);
            case ID_PUNCH_IN:
                return new PushBottomAction(id, "打卡", activity::doPunchIn);
            case ID_RED_ENVELOPES:
                return new PushBottomAction(id, "红包", activity::showSendRedEnvelopesDialog);
        }
        return null;
    }
}
