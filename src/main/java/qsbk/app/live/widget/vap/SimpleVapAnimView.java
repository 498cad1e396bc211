/*
 * Wraps the VAP AnimView player. It maps the XML android:scaleType to the player's scale type,
 * installs an internal listener, and offers ways to start playback from assets or from a file
 * path. The internal listener logs and reports every failure with the last requested resource. It
 * forwards completion and failure to a single outer listener, posted to the UI thread. Subclasses
 * hook in through init, which runs from the constructor, and through onUpdateAnimViewLayout, which
 * runs once the video config is ready.
 */
package qsbk.app.live.widget.vap;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.util.ScaleType;

import anim.VapAnimListener;

import java.io.File;

import app.stats.StatFacade;

import app.common.AppRuntime;
import app.common.Logger;
import app.common.ToastUtils;

import app.config.AppConfig;

import effect.ModelPathConfig;

/**
 * 封装AnimView初始化与控制逻辑
 */
public class SimpleVapAnimView extends AnimView {
    public static final String TAG = "SimpleVapAnimView";

    private VapAnimListener mOuterVapAnimListener;

    private String mAnimRes;

    private ScaleType mScaleType = ScaleType.FIT_XY;

    public SimpleVapAnimView(Context context) {
        this(context, null);
    }

    public SimpleVapAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVapAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * This runs inside the constructor, so an overriding init executes before the subclass's own
     * field initializers.
     */
    public void init(AttributeSet attrs) {
        if (attrs != null) {
            // The value is -1 when the attribute is absent, which leaves the FIT_XY default in
            // place.
            int scale = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "scaleType", -1);
            if (scale >= 0) {
                // The XML value is used as the ordinal of ImageView.ScaleType, which the
                // framework's attribute values follow.
                ImageView.ScaleType scaleType = ImageView.ScaleType.values()[scale];
                if (scaleType == ImageView.ScaleType.FIT_XY) {
                    mScaleType = ScaleType.FIT_XY;
                } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                    mScaleType = ScaleType.FIT_CENTER;
                } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                    mScaleType = ScaleType.CENTER_CROP;
                } else {
                    // Any other scale type set in XML throws here, so inflating the view fails.
                    throw new RuntimeException("vap scale type only supports [FIT_XY, FIT_CENTER, CENTER_INSIDE]");
                }
            }
        }
        setScaleType(mScaleType);
        setAnimListener(new VapAnimListener() {
            @Override
            public void onFailed(int errorType, String errorMsg) {
                super.onFailed(errorType, errorMsg);
                if (AppConfig.isDevMode()) {
                    post(() -> ToastUtils.Short(
                            "DEBUG：" + mAnimRes + " -> (" + errorType + ") " + errorMsg
                    ));
                }
                Logger.d(TAG, mAnimRes + " -> onFailed code:" + errorType + ", msg:" + errorMsg);
                // Every failure is logged and reported as a vap_play_failed event with the
                // resource path, code and message, whether or not an outer listener is set.
                StatFacade.onEvent("vap_play_failed", mAnimRes, errorType, errorMsg);
                if (mOuterVapAnimListener != null) {
                    post(() -> mOuterVapAnimListener.onFailed(errorType, errorMsg));
                }
            }

            @Override
            public void onVideoComplete() {
                super.onVideoComplete();
                if (mOuterVapAnimListener != null) {
                    // Completion and failure are forwarded to the outer listener, always on the
                    // UI thread; with no listener set they are dropped.
                    post(() -> mOuterVapAnimListener.onVideoComplete());
                }
            }

            @Override
            public boolean onVideoConfigReady(AnimConfig config) {
                // The layout hook is posted so it runs on the UI thread against the view's current
                // size, while the player still gets the default listener's return value.
                post(() -> onUpdateAnimViewLayout(config));
                return super.onVideoConfigReady(config);
            }
        });
    }

    /**
     * 允许子类重写，在此处理动画播放时 AnimView 的 layout
     */
    public void onUpdateAnimViewLayout(AnimConfig config) {
        // The base version only logs the sizes; subclasses override it to change the layout.
        Logger.d(TAG, "onUpdateAnimViewLayout scaleType=" + mScaleType
                + ", videoWidth=" + config.getVideoWidth()
                + ", videoHeight=" + config.getHeight()
                + ", viewWidth: " + getWidth()
                + ", viewHeight: " + getHeight()
        );
    }

    public void setVapAnimCompleteListener(VapAnimListener listener) {
        // Only one outer listener is held, so a later call replaces the earlier one.
        mOuterVapAnimListener = listener;
    }

    @Deprecated
    public void startPlayAssetsAnim(String animRes) {
        Logger.d(TAG, "startPlayAssetsAnim " + animRes);
        // mAnimRes is recorded before the empty check, so failure logs and stats name the last
        // requested resource.
        mAnimRes = animRes;
        if (!TextUtils.isEmpty(mAnimRes)) {
            startPlay(AppRuntime.getInstance().getAppContext().getAssets(), animRes);
        }
    }

    public void startPlayInnerAnim(String animRes) {
        // Resolves the resource name to a local file path through ModelPathConfig and plays that
        // file.
        startPlaySdcardAnim(ModelPathConfig.getVapPath(animRes));
    }

    public void startPlaySdcardAnim(String sdcardAnim) {
        Logger.d(TAG, "startPlaySdcardAnim " + sdcardAnim);
        mAnimRes = sdcardAnim;
        // An empty path skips playback, so neither completion nor failure is reported for that
        // call.
        if (!TextUtils.isEmpty(mAnimRes)) {
            startPlay(new File(mAnimRes));
        }
    }
}
