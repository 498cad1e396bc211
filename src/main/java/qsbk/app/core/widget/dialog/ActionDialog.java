/*
 * Holder for a Builder that adds nothing to SimpleDialog.Builder's title, message and two actions.
 */
package qsbk.app.core.widget.dialog;

/**
 * 带确定、取消操作的对话框。
 */
public class ActionDialog {

    public static class Builder extends SimpleDialog.Builder {

        public Builder(int styleId) {
            super(styleId);
        }
    }
}
