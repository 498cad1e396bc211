/*
 * Holds one beauty composer node as four immutable values set once in the constructor and read
 * back through getters. No setter exists, so a changed value needs a new instance.
 */
package qsbk.app.stream.bytedance.model;

/**
 * A beauty composer node: its id, node name, key and value.
 */
public class ComposerNode {
    private final int mId;
    private final String mNode;
    private final String mKey;
    private final float mValue;

    public ComposerNode(int id, String node, String key, float value) {
        mId = id;
        mNode = node;
        mKey = key;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getNode() {
        return mNode;
    }

    public String getKey() {
        return mKey;
    }

    public float getValue() {
        return mValue;
    }
}
