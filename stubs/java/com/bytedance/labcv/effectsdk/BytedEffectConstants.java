// Stand-in for the effect SDK's constants (SDK not served): the rotation of a frame.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    public enum Rotation {
        CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270
    }
}
