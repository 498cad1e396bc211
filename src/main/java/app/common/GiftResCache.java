/*
 * Caches download paths for gift resources, keyed by a marker made of msg + resId, and groups
 * markers under a group id so they can share one downloaded path. isGiftResDownloaded registers
 * the caller's marker in its group. Once any marker in the group has a path, the caller reuses it.
 * setGiftResDownloaded writes the path to every marker registered so far. Both maps are
 * concurrent, and each group's marker list is copy-on-write so it can be iterated while other
 * threads add to it.
 */
package app.common;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GiftResCache {
    private final ConcurrentHashMap<String, List<String>> mGiftMd5Cache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> mGiftTagPathCache = new ConcurrentHashMap<>();
    private static GiftResCache mInstance;

    private GiftResCache(){
        /* remove stored gift resource keys from prefs */
        if(AppPrefs.INSTANCE.containsKey("express_1")) {
            Map<String, ?> preAll = AppPrefs.INSTANCE.getAll();
            if(preAll != null) {
                for(String pre : preAll.keySet()) {
                    if(pre.startsWith("giftId_") || pre.startsWith("videoGiftId_")
                            || pre.startsWith("alphaVideoId_") || pre.startsWith("videoAlphaVideoId_")
                            || pre.startsWith("marketId_") || pre.startsWith("enter_")
                            || pre.startsWith("scene_") || pre.startsWith("combo_")
                            || pre.startsWith("express_")) {
                        AppPrefs.INSTANCE.removeValue(pre);
                    }
                }
            }
        }
    }

    public static GiftResCache instance(){
        if(mInstance == null){
            synchronized (GiftResCache.class){
                if(mInstance == null){
                    mInstance = new GiftResCache();
                }
            }
        }
        return mInstance;
    }

    public boolean isGiftResDownloaded(String groupId, String msg, Object resId){
        List<String> md5List = mGiftMd5Cache.get(groupId);
        if(md5List == null){
            // Download threads register and mark keys of a group at the same time: one shared list
            // per group, safe to iterate while another thread adds.
            md5List = new CopyOnWriteArrayList<>();
            // If another thread registered a list for this group first, that list is used, so all
            // callers of a group share one list.
            List<String> registered = mGiftMd5Cache.putIfAbsent(groupId, md5List);
            if(registered != null){
                md5List = registered;
            }
        }
        //check self gift download state
        boolean result = isGiftResDownloaded(msg + resId);
        //如果自己的礼物资源没下载完，同组其他礼物的资源已下载，就复用其路径并视为已下载
        if(!result && !md5List.isEmpty()){
            // The first sibling marker that has a non-empty path wins. That path is copied under
            // this marker so later single-key lookups also succeed.
            for(String id : md5List){
                String downloadPath = getGiftResPath(id);
                if(!TextUtils.isEmpty(downloadPath)){
                    result = true;
                    mGiftTagPathCache.put(msg + resId, downloadPath);
                    break;
                }
            }
        }
        // The marker is registered even if it is not downloaded yet, so a later
        // setGiftResDownloaded for the group gives it the path too.
        if(!md5List.contains(msg + resId)){
            md5List.add(msg + resId);
        }
        mGiftMd5Cache.putIfAbsent(groupId, md5List);
        return result;
    }

    public boolean isGiftResDownloaded(String gkey){
        return !TextUtils.isEmpty(getGiftResPath(gkey));
    }

    public boolean isGiftResDownloaded(String groupId, Object resId){
        return !TextUtils.isEmpty(getGiftResPath(groupId, resId));
    }

    public boolean isGiftResDownloading(String groupId){
        List<String> idCollector = mGiftMd5Cache.get(groupId);
        // Returns true only when the group has at least two markers registered; a missing group or
        // a single marker gives false.
        return !(idCollector == null || idCollector.size() <= 1);
    }

    public void removeDownloadingGiftRes(String groupId){
        mGiftMd5Cache.remove(groupId);
    }

    public void setGiftResDownloaded(String groupMarker, String msg, Object resId, String downloadPath){
        String finalMarker = msg + resId;
        List<String> idCollector = mGiftMd5Cache.get(groupMarker);
        if(idCollector == null){
            idCollector = new CopyOnWriteArrayList<>();
            List<String> registered = mGiftMd5Cache.putIfAbsent(groupMarker, idCollector);
            if(registered != null){
                idCollector = registered;
            }
        }
        if(!idCollector.contains(finalMarker)){
            idCollector.add(finalMarker);
        }
        mGiftMd5Cache.putIfAbsent(groupMarker, idCollector);
        // Every marker in the group, including ones added earlier by isGiftResDownloaded, gets the
        // same path and overwrites any older one.
        for(String marker : idCollector){
            mGiftTagPathCache.put(marker, downloadPath);
        }
    }

    public String getGiftResPath(String gkey){
        return mGiftTagPathCache.get(gkey);
    }

    public String getGiftResPath(String groupId, Object resId){
        // The key is the plain concatenation, so groupId "gift" with resId 12 looks up "gift12",
        // matching a marker built from msg "gift".
        return getGiftResPath(groupId + resId);
    }
}
