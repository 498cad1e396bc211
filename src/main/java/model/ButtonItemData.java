/*
 * Describes one beauty panel button immutably: the four values are set once in the constructor and
 * only read back through getters, with no checks, so nulls pass through unchanged.
 */
package model;

import qsbk.app.stream.bytedance.model.ComposerNode;

/**
 * One button of the beauty panel: its icon, title, description and the composer node it sets.
 */
public class ButtonItemData {
    private final int mIcon;
    private final String mTitle;
    private final String mDesc;
    private final ComposerNode mNode;

    public ButtonItemData(int icon, String title, String desc, ComposerNode node) {
        mIcon = icon;
        mTitle = title;
        mDesc = desc;
        mNode = node;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public ComposerNode getNode() {
        return mNode;
    }
}
