// Stand-in for the effect SDK's renderer (SDK not served). It checks the licence file and finds
// no valid licence, so init fails and nothing is rendered.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

public class RenderManager {
    /**
     * Returned when no valid licence is found.
     */
    public static final int ERROR_LICENSE_INVALID = -1;

    private boolean mInited;

    /**
     * modelDir and licensePath are never read here, and init fails with ERROR_LICENSE_INVALID
     * whatever they hold; the effect SDK itself loads its models and licence from these paths.
     */
    public int init(Context context, String modelDir, String licensePath) {
        mInited = false;
        return ERROR_LICENSE_INVALID;
    }

    public boolean isInited() {
        return mInited;
    }

    public boolean set3Buffer(boolean enable) {
        return mInited;
    }

    public boolean setPipeline(boolean enable) {
        return mInited;
    }

    public boolean updateIntensity(int type, float value) {
        return mInited;
    }

    public boolean setSticker(String path) {
        return mInited;
    }

    public boolean setFilter(String path) {
        return mInited;
    }

    public int updateComposerNodes(String path, String key, float value) {
        return mInited ? 0 : ERROR_LICENSE_INVALID;
    }

    public int setComposerNodes(String[] nodes) {
        return mInited ? 0 : ERROR_LICENSE_INVALID;
    }

    public boolean processTexture(int texture, int width, int height, int pixelFormat, BytedEffectConstants.Rotation rotation, long timestamp) {
        return false;
    }

    public void release() {
        mInited = false;
    }
}
