/*
 * Turns A/B config values from StatServiceHelper, plus one stored preference, into UI choices for
 * list items: the call button label, the accost animation, icon and text, and a boolean guide
 * flag.
 */
package app.ovo;

import android.text.TextUtils;

import app.common.AppPrefs;
import app.stats.StatServiceHelper;

import qsbk.app.ovo.R;

public final class OvoUiConfig {

    /**
     * Only the exact value sayhi_0427_test switches the label; anything else, including a missing
     * value, gives the default.
     */
    public static String getOvoCallBtnTextConfig() {
        return TextUtils.equals(
                StatServiceHelper.getAbConfig("sayhi_0427"), "sayhi_0427_test"
        ) ? "约会" : "通话";
    }

    public static int getOvoAccostAnimResId() {
        // All three accost methods switch on the same type, so an unrecognised value falls back to
        // the type 1 resources and text.
        switch (getOvoAccostType()) {
            case 3:
                return R.raw.ic_ovo_list_item_say_hi_to_im;
            case 2:
                return R.raw.ic_ovo_list_item_like_to_im;
            case 1:
            default:
                return R.raw.ic_ovo_list_item_accost_to_im;
        }
    }

    public static int getOvoAccostDrawableResId() {
        switch (getOvoAccostType()) {
            case 3:
                return R.drawable.ic_ovo_list_item_start_say_hi;
            case 2:
                return R.drawable.ic_ovo_list_item_start_like;
            case 1:
            default:
                return R.drawable.ic_ovo_list_item_start_accost;
        }
    }

    public static String getOvoAccostText() {
        switch (getOvoAccostType()) {
            case 2:
                return "点赞";
            case 3:
                return "打招呼";
            case 1:
            default:
                return "搭讪";
        }
    }

    /**
     * 1：搭讪
     * 3：招呼
     * 2：点赞
     */
    private static int getOvoAccostType() {
        // Any value other than the two test variants, including the control value passed as the
        // second argument, maps to 1.
        String abTest = StatServiceHelper.getAbConfig("sayhi_button_0705","sayhi_button_0705_control");
        if (abTest.equals("sayhi_button_0705_test1")) {
            return 3;
        }
        if (abTest.equals("sayhi_button_0705_test2")) {
            return 2;
        }
        return 1;
    }

    /**
     * ovo 引导 AB 配置
     */
    public static boolean getGuideDateConfig() {
        // A stored guide type wins over the A/B test, and any stored value other than B gives
        // true. Only when none is stored does the A/B value decide, giving false only for
        // weak1230.
        String guideFlow = AppPrefs.INSTANCE.getOvoGuideType();
        if(TextUtils.isEmpty(guideFlow)) {
            String guideStrength = StatServiceHelper.getAbConfig("one2one1230");
            return !TextUtils.equals(guideStrength,"weak1230");
        }
        return !TextUtils.equals(guideFlow,"B");
    }
}
