/*
 * Keeps the noble level configuration and the current user's noble status in a lazily created
 * singleton. updateNobleInfo fetches the config, starts loading each level's medal bitmap into a
 * concurrent map, and replaces the cached config only when the response text changes.
 * updateNobleStatus replaces the status map and copies an active level onto the stored user. The
 * getters read these fields directly and return null until the matching update has succeeded; a
 * medal stays null until its bitmap arrives.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import noble.NobleConfig;
import noble.NoblePrivilege;
import noble.NobleStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import http.HttpRequest;
import http.ResponseCallback;
import image.ImageProvider;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponseExKt;

public class NobleManager {
    private static NobleManager mInstance;
    /**
     * Replaced together with mNobleRawCache, and only when the raw response body differs from the
     * last one kept.
     */
    private NobleConfig mNobleCache;
    private String mNobleRawCache;
    private Map<Long, NobleStatus> mNobleStatus;
    private Map<Long, Drawable> mNobleMedalDrawables = new ConcurrentHashMap<>();

    private NobleManager(){}

    public static synchronized NobleManager instance(){
        if(mInstance == null){
            mInstance = new NobleManager();
        }
        return mInstance;
    }

    public NobleData getNobleData(long level){
        if(mNobleCache != null && mNobleCache.nobleDataMap != null){
            return mNobleCache.nobleDataMap.get(level);
        }
        return null;
    }

    public List<Long> getNobleLight(long level){
        if(mNobleCache != null && mNobleCache.lightMap != null){
            return mNobleCache.lightMap.get(level);
        }
        return null;
    }

    public Map<Long, NobleData> getNobleMap(){
        if(mNobleCache != null && mNobleCache.nobleDataMap != null){
            // Returns the config's own map, so callers see the same instance that is held here.
            return mNobleCache.nobleDataMap;
        }
        return null;
    }

    public Drawable getNobleMedal(long level){
        return mNobleMedalDrawables.get(level);
    }

    public String getNobleName(long level){
        NobleData nobleData = getNobleData(level);
        return nobleData != null ? nobleData.name : null;
    }

    public List<NoblePrivilege> getNoblePrivileges(){
        if(mNobleCache != null && mNobleCache.privileges != null){
            return mNobleCache.privileges;
        }
        return null;
    }

    public Map<Long, NobleStatus> getNobleStatus() {
        return mNobleStatus;
    }

    public void updateNobleInfo(){
        updateNobleInfo(null);
    }
    public void updateNobleStatus() {
        updateNobleStatus(null);
    }

    public NobleStatus getNobleStatus(long level) {
        return mNobleStatus == null ? null : mNobleStatus.get(level);
    }

    public void updateNobleInfo(ResponseCallback callback){
        HttpRequest.get("https://live.streamapp.example/noble_config").tag("noble_config")
                .isSilent(callback == null).onSuccessCallback(response -> {
            NobleConfig config = BaseResponseExKt.getResponse(response, new TypeToken<NobleConfig>() {});
            if(config != null) {
                // A config without levels has no medals to fetch.
                for (NobleData data : config.nobleDataMap != null ? config.nobleDataMap.values() : Collections.<NobleData>emptyList()) {
                    // Medals are fetched for levels that have none yet, even when the config text
                    // itself is unchanged. A failed load leaves the level empty, so the next
                    // update tries again.
                    if (mNobleMedalDrawables.get(data.level) == null) {
                        AppRuntime.getInstance().getImageProvider().getCacheBitmap(AppRuntime.getInstance().getAppContext(), data.medal,
                                new ImageProvider.ImageLoadCallback() {
                                    @Override
                                    public void call(Bitmap bitmap) {
                                        mNobleMedalDrawables.put(data.level, new BitmapDrawable(AppRuntime.getInstance().getAppContext().getResources(), bitmap));
                                    }

                                    @Override
                                    public void fail() {
                                    }
                                });
                    }
                }
                // An identical response body leaves the cache untouched and does not call
                // callback.onSuccess at all.
                if (!TextUtils.equals(response.response, mNobleRawCache)) {
                    mNobleRawCache = response.response;
                    mNobleCache = config;
                    if (callback != null) callback.onSuccess(response);
                }
            }
        }).onFailed((errCode, errMsg) -> {
            if(callback != null){
                callback.onFailed(errCode, errMsg);
            }
        }).request();
    }
    public void updateNobleStatus(ResponseCallback callback) {
        HttpRequest.get("https://live.streamapp.example/noble/loadstatus").onSuccessCallback(response -> {
            Map<Long, NobleStatus> data = BaseResponseExKt.getResponse(response, new TypeToken<Map<Long, NobleStatus>>(){});
            if(data!=null){
                // Any non-null parsed map replaces the previous status wholesale.
                mNobleStatus = data;
                for (long noble : data.keySet()) {
                    NobleStatus status = data.get(noble);
                    // For each active level that differs from the user's level, the level and
                    // expiry are written and saved. If several levels are active, the last such
                    // one in the map's iteration order is what remains.
                    if (status != null && status.active) {
                        User me = AppRuntime.getInstance().getUserInfoProvider().getUser();
                        if (me != null && me.nobelLevel != noble) {
                            me.nobelLevel = noble;
                            me.nobelExpire = status.expiredAt;
                            AppRuntime.getInstance().getUserInfoProvider().setUser(me);
                        }
                    }
                }
            }
            // The callback succeeds even when the body parsed to null.
            if(callback!=null){
                callback.onSuccess(response);
            }
        }).onFailed((code, msg) -> {
            if(callback != null){
                callback.onFailed(code, msg);
            }
        }).request();
    }
}
