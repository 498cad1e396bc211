/*
 * Process-wide memory cache for frame-animation bitmaps, reached through the single instance.
 * Entries are weighed by byte count, so the LruCache evicts the least recently used bitmaps once
 * their total passes an eighth of the heap limit.
 */
package qsbk.app.core.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 帧动画图片的内存缓存，按字节数限制为最大内存的 1/8。
 */
public class BitmapCache {

    private static final BitmapCache sInstance = new BitmapCache();

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BitmapCache instance() {
        return sInstance;
    }

    /**
     * 单张图片可进缓存的最大字节数
     */
    public static int getPicUpLimitSize() {
        // This is a quarter of the cache budget: a 256 MB heap limit gives a 32 MB cache and an 8
        // MB limit per picture.
        return (int) (Runtime.getRuntime().maxMemory() / 32);
    }

    public Bitmap getBitmapFromCache(String key) {
        return mCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
