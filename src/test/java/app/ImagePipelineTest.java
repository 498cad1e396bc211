/*
 * Robolectric tests for two things. The first is the Fresco pipeline config from
 * ImagePipelineConfigFactory: disk cache root, folder and size limits, and a bitmap memory cache
 * of a quarter of the app heap. The second is CenterCropFitBottomScaleType. The same 1000x1000
 * child goes into a fixed 100x200 parent on two screen shapes. A 9:16 screen fits width with the
 * image at the bottom, and a taller screen crops to the centre. The parent is fixed, so only the
 * screen qualifier changes which mode runs.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.AppRuntime;
import app.common.CachePaths;
import app.common.CenterCropFitBottomScaleType;

/** S12: the Fresco pipeline config and the splash ad's scale type. */
@RunWith(RobolectricTestRunner.class)
public class ImagePipelineTest {

    @Test
    public void configUsesTheAppCacheRootAndAQuarterOfTheHeap() {
        Context context = AppRuntime.getInstance().getAppContext();
        ImagePipelineConfig config = ImagePipelineConfigFactory.getDefaultImagePipelineConfig(context);
        DiskCacheConfig disk = config.getMainDiskCacheConfig();
        assertEquals(CachePaths.getRootFile(), disk.getBaseDirectoryPathSupplier().get());
        assertEquals("Remix/Image/Cache", disk.getBaseDirectoryName());
        // The limits are in bytes: 100 MB by default, 20 MB at least.
        assertEquals(100 * 1024 * 1024, disk.getDefaultSizeLimit());
        assertEquals(20 * 1024 * 1024, disk.getMinimumSizeLimit());
        // getMemoryClass is in megabytes, so it is turned into bytes before taking a quarter.
        int heap = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
        assertEquals(heap / 4, config.getBitmapMemoryCacheParamsSupplier().get().maxCacheSize);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sixteenByNineScreenFitsWidthAndBottom() {
        float[] values = transform(1000, 1000);
        // parent 100x200, child 1000x1000: width scale 0.1, bottom-aligned: ty = 200 - 100
        assertEquals(0.1f, values[Matrix.MSCALE_X], 1e-6);
        assertEquals(0f, values[Matrix.MTRANS_X], 0);
        assertEquals(100f, values[Matrix.MTRANS_Y], 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void tallerScreenCropsToTheCenter() {
        float[] values = transform(1000, 1000);
        // cover: scale max(0.1, 0.2) = 0.2, width 200 centered in 100: tx = -50 (+0.5, truncated)
        assertEquals(0.2f, values[Matrix.MSCALE_X], 1e-6);
        assertEquals(-49f, values[Matrix.MTRANS_X], 0);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0);
    }

    private static float[] transform(int childWidth, int childHeight) {
        Matrix matrix = new Matrix();
        // Kept the same in both tests so that only the screen qualifier differs; the focus point
        // 0.5, 0.5 is the centre.
        Rect parent = new Rect(0, 0, 100, 200);
        CenterCropFitBottomScaleType.INSTANCE.getTransform(matrix, parent, childWidth, childHeight, 0.5f, 0.5f);
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
