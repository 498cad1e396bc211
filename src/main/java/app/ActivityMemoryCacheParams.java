/*
 * Supplies Fresco's bitmap memory-cache limits, recomputed from the app's heap class each time
 * get() is called.
 */
package app;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap memory cache limits from the heap the system gives the app: a quarter of it for the
 * cache, and as much again for entries waiting to be evicted.
 */
public class ActivityMemoryCacheParams implements Supplier<MemoryCacheParams> {

    private static final int MAX_CACHE_ENTRIES = 256;

    private final ActivityManager mActivityManager;

    public ActivityMemoryCacheParams(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = getMaxCacheSize();
        // The arguments are, in order: cache bytes, at most 256 entries, an eviction queue as
        // large as the cache, unlimited queue entries and unlimited size per entry.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int getMaxCacheSize() {
        // The product is taken as a long so a large memory class cannot overflow int. For example,
        // 256 gives 268435456 bytes, and a quarter of that is 67108864.
        long heapBytes = (long) mActivityManager.getMemoryClass() * 1024 * 1024;
        return (int) Math.min(heapBytes / 4, Integer.MAX_VALUE);
    }
}
