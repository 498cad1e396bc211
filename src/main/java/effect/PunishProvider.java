/*
 * Caches the punish sticker list in one process-wide instance. getPunishItems answers at once from
 * the cache. Otherwise it queues the callback and starts a load, and mLoading allows only one
 * request at a time, so concurrent callers share it. When the request finishes, whether it
 * succeeded or not, every queued callback gets the current list, which is still null after a
 * failure. clear drops the cache and the queue, so the next call loads again.
 */
package effect;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.stream.model.LiveBundleData;

/**
 * The PK punish stickers. The push page preloads them and clears them when it closes.
 */
public class PunishProvider {
    private static final String URL = "https://live.liveapp.example/v1/pk/punish/list";

    public interface PunishItemsCallback {
        /**
         * @param list null when the list could not be loaded
         */
        void onPunishItems(List<LiveBundleData> list);
    }

    private static final PunishProvider INSTANCE = new PunishProvider();

    private List<LiveBundleData> mItems;
    private final List<PunishItemsCallback> mPending = new ArrayList<>();
    private boolean mLoading;

    public static PunishProvider getInstance() {
        return INSTANCE;
    }

    public void preload() {
        if (mItems == null) {
            load();
        }
    }

    public void getPunishItems(PunishItemsCallback callback) {
        if (mItems != null) {
            callback.onPunishItems(mItems);
            return;
        }
        mPending.add(callback);
        load();
    }

    public void clear() {
        mItems = null;
        mPending.clear();
    }

    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        HttpRequest.get(URL)
                .tag("punish_list")
                .silent()
                .onSuccessCallback(response -> {
                    // The cache is set only on success. HttpRequest runs this success callback
                    // before onFinished, so queued callers see the new list.
                    mItems = BaseResponseExKt.getListResponse(response, "list", new TypeToken<List<LiveBundleData>>() {
                    });
                })
                .onFinished(() -> {
                    mLoading = false;
                    // Copying and clearing the queue first means a callback that calls
                    // getPunishItems again is queued for the next load, not added to this loop.
                    List<PunishItemsCallback> pending = new ArrayList<>(mPending);
                    mPending.clear();
                    for (PunishItemsCallback callback : pending) {
                        callback.onPunishItems(mItems);
                    }
                })
                .request();
    }
}
