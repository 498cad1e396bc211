/*
 * Tracks whether the app is in review mode and stores the flag in prefs under the current version
 * code. init can clear the flag for listed channels or, for the special app, once the build time
 * is more than 15 days ago. checkReviewStateIfNeed asks the server for the flag, at most once per
 * five minutes unless called from splash. It shows a blocking dialog when the flag changes, saves
 * the new state, notifies the listener, and retries every five seconds on failure while the
 * activity is active.
 */
package app.common;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import location.LocationInfo;
import location.LocationManager;
import http.HttpRequest;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.dialog.SimpleDialog;

public class ReviewChecker {
    private static final String TAG = "ReviewChecker";

    /**
     * A cached location up to one day old is accepted for the request parameters.
     */
    private static final long LOCATION_EXPIRE_TIME = 24 * 3600 * 1000;
    /**
     * Five minutes in milliseconds between non-splash checks.
     */
    private static final long INTERVAL_CHECK_TIME = 300000;
    public static long sLastCheckTime;
    private static String sReviewCheckRequestUrl = "https://api.streamapp.example/v1/review/mask/info";

    /**
     * whether 1v1 is shown while in review
     * */
    @Deprecated
    private static boolean sShowOvo;

    /**
     * Stored per version code, so each app version starts from its own saved value.
     */
    public static boolean sInReview = AppPrefs.INSTANCE.getInReview(AppInfo.getAPPVersionCode());

    static {
        Logger.d(TAG, "init local state = %b", sInReview);
    }

    public static void checkReviewStateIfNeed(BaseActivity activity, ReviewStatusListener listener) {
        checkReviewStateIfNeed(activity, listener, false);
    }

    @Deprecated
    public static boolean hideOvoInReview() {
        return sInReview && !sShowOvo;
    }

    /**
     * @param channels channels that leave review state
     */
    public static void init(String[] channels) {
        AppInfo.singleChannelFromZipFile(AppRuntime.getInstance().getAppContext())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    Logger.d(TAG, "review current channel = " + s);
                    if (!TextUtils.isEmpty(s) && channels != null) {
                        for (String channel : channels) {
                            if (s.equals(channel)) {
                                // A matching channel clears the review flag and saves it.
                                setReviewState(false);
                                break;
                            }
                        }
                    }

                    // The build-age check runs only while review is still on after the channel
                    // check.
                    if (sInReview && AppRuntime.getInstance().isSpecialApp()) {
                        autoPassReviewAfter15Days();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * set custom request review url
     *
     * @param url request url
     */
    public static void setReviewCheckRequestUrl(String url) {
        sReviewCheckRequestUrl = url;
    }

    public static void setReviewState(boolean state) {
        Logger.d(TAG, "update review state " + state);
        sInReview = state;
        AppPrefs.INSTANCE.setInReview(AppInfo.getAPPVersionCode(), sInReview);
    }

    private static void showReviewStateUpdateDialog(BaseActivity activity, boolean fromSplash) {
        // No dialog appears during splash.
        if (!fromSplash) {
            SimpleDialog dlg = new SimpleDialog(activity, R.style.SimpleDialog_Fullscreen);
            // Returning true consumes every key, including back, so the dialog closes only through
            // its OK action.
            dlg.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> true);
            dlg.title(activity.getString(R.string.review_tips))
                    .positiveAction("OK")
                    .positiveActionClickListener((View view) -> AppRuntime.getInstance().getUserInfoProvider().toMain(activity))
                    .cancelable(false)
                    .show();
            dlg.setCanceledOnTouchOutside(false);
        }
    }

    private static void autoPassReviewAfter15Days() {
        String buildTime = AppInfo.getBuildTime();
        if (!TextUtils.isEmpty(buildTime)) {
            // After removing underscores the value must be all digits and parse as yyyyMMddHHmm;
            // otherwise the state is left unchanged.
            String sDate = buildTime.replace("_", "");
            if (!TextUtils.isDigitsOnly(sDate))
                return;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = formatter.parse(sDate);

                Calendar build = Calendar.getInstance();
                build.setTime(date);

                Calendar passReviewMarker = Calendar.getInstance();
                passReviewMarker.add(Calendar.DAY_OF_YEAR, -15);
                // The marker is now minus 15 days, so the state is cleared only when the build
                // time is more than 15 days in the past.
                if (passReviewMarker.after(build)) {
                    setReviewState(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void checkReviewStateIfNeed(BaseActivity activity, ReviewStatusListener listener, boolean fromSplash) {
        // Nothing is requested for an inactive activity.
        if(AppRuntime.isUnActive(activity)) return;

        Logger.d(TAG, "checkReviewStateIfNeed: fromSplash = %b, activity = %s", fromSplash, activity.getClass().getSimpleName());
        //always check from splash, otherwise at most once per interval
        if (!fromSplash) {
            // sLastCheckTime is set only after a successful response, so failures never hold back
            // the next attempt.
            if (System.currentTimeMillis() - sLastCheckTime <= INTERVAL_CHECK_TIME) {
                return;
            }
        }

        HttpRequest.url(sReviewCheckRequestUrl).tag("checkReviewState").lifecycle(activity).silent()
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("version_code", AppInfo.getAPPVersionCode() + "");
                    LocationInfo info = LocationManager.getInstance().getLocation(LOCATION_EXPIRE_TIME);
                    if (info != null) {
                        params.put("longitude", info.longitude + "");
                        params.put("latitude", info.latitude + "");
                    }
                    return params;
                })
                .onSuccess((JSONObject body) -> {
                    sShowOvo = body.optInt("show1v1", 0) == 1;
                    // A missing "review" field counts as in review, and a missing "show1v1" as
                    // off.
                    boolean newState = body.optInt("review", 1) == 1;
                    Logger.d(TAG, "local state = %b vs new state = %b", sInReview, newState);
                    // The state is compared before it is saved, so the dialog reflects a real
                    // change from the local value.
                    if (newState != sInReview) {
                        showReviewStateUpdateDialog(activity, fromSplash);
                    }
                    // When called from splash, the new state is saved only if the activity is
                    // still active.
                    if (!fromSplash || AppRuntime.isActive(activity)) {
                        setReviewState(newState);
                    }
                    if (listener != null) {
                        // The listener gets the inverse of the server flag.
                        listener.reviewStatus(!newState);
                    }
                    sLastCheckTime = System.currentTimeMillis();
                })
                .onFailed((errCode, errMsg) -> {
                    if (AppRuntime.isActive(activity)) {
                        // Retries with the same arguments every five seconds for as long as the
                        // activity stays active and requests keep failing.
                        activity.postDelayed(()->{checkReviewStateIfNeed(activity, listener, fromSplash);},5000);
                    }
                })
                .request();
    }

    public interface ReviewStatusListener {
        void reviewStatus(boolean notInReview);
    }
}
