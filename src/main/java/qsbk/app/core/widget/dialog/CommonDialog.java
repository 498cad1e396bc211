/*
 * Holder for a Builder that inherits everything, including both buttons, from
 * SimpleDialog.Builder.
 */
package qsbk.app.core.widget.dialog;

/**
 * A notice dialog with one confirm action.
 */
public class CommonDialog {

    public static class Builder extends SimpleDialog.Builder {

        public Builder(int styleId) {
            super(styleId);
        }
    }
}
