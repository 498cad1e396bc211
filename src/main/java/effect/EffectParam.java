/*
 * Carries one change for the effect renderer: a type code plus whichever of resource path, key,
 * value or composer node list that type uses. Each constructor fills only its own fields and
 * leaves the rest null or 0, so readers must choose getters by type. The node array is stored as
 * passed.
 */
package effect;

/**
 * One change for the effect renderer. Types: 1 filter, 2/7 filter intensity, 3/4 composer node
 * value, 5 composer nodes, 6 sticker.
 */
public class EffectParam {
    private final int mEffectType;
    private String mResourcePath;
    private String mKey;
    private float mEffectValue;
    private String[] mComposerNodes;

    public EffectParam(int effectType, String[] composerNodes) {
        mEffectType = effectType;
        mComposerNodes = composerNodes;
    }

    public EffectParam(int effectType, String resourcePath, String key, float value) {
        mEffectType = effectType;
        mResourcePath = resourcePath;
        mKey = key;
        mEffectValue = value;
    }

    public EffectParam(int effectType, String resourcePath) {
        mEffectType = effectType;
        mResourcePath = resourcePath;
    }

    public EffectParam(int effectType, float value) {
        mEffectType = effectType;
        mEffectValue = value;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public String getKey() {
        return mKey;
    }

    public float getEffectValue() {
        return mEffectValue;
    }

    public String[] getComposerNodes() {
        return mComposerNodes;
    }
}
