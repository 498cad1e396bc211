/*
 * Builds the Fresco ImagePipelineConfig. Bitmap memory cache limits come from
 * ActivityMemoryCacheParams. The disk cache lives under the app cache root, with three size caps
 * that depend on free disk space. Images decode as ARGB_8888 with resize and rotate for network
 * images, and downsampling is enabled except on API 19. A trim listener is also registered that
 * empties Fresco's memory caches for heavy trim levels.
 */
package app;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import app.common.CachePaths;
import app.common.Logger;

public class ImagePipelineConfigFactory {

    //图片缓存目录名称
    private static final String IMAGE_PIPELINE_CACHE_DIR = "Remix/Image/Cache";

    //最大磁盘缓存空间，低磁盘空间缓存大小，极低磁盘空间缓存大小(byte)
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Caps in bytes: 100 MiB normally, 60 MiB when disk space is low, 20 MiB when very low.
     */
    private static final int MAX_DISK_CACHE_LOW_SIZE = 60 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_VERY_LOW_SIZE = 20 * 1024 * 1024;

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityMemoryCacheParams bitmapCacheParams = new ActivityMemoryCacheParams(activityManager);

        //主磁盘缓存的参数
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(CachePaths.getRootFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        // ARGB_8888 keeps 4 bytes per pixel, so a 1000x1000 image takes about 4 MB in memory.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                // 当从非本地 Url 加载 Bitmap 时，也可以对图片进行裁剪
                .setResizeAndRotateEnabledForNetwork(true);
        if (Build.VERSION.SDK_INT != 19) {
            builder.setDownsampleEnabled(true);
        }


        // The callback compares ratios rather than trim types, so any trim type whose suggested
        // ratio equals one of the three listed ones also clears the memory caches; lighter trims
        // only log.
        NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                Logger.d(String.format("fresco suggestedTrimRatio : %s", suggestedTrimRatio));

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });


        return builder.build();
    }
}
