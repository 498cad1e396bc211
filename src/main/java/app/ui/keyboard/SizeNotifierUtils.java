/*
 * A final class with one static method, attachDelegate, that takes a SizeNotifierConstraintLayout
 * delegate and runs no statements.
 */
package app.ui.keyboard;

import qsbk.app.core.widget.sizenotifier.SizeNotifierConstraintLayout;

/**
 * 键盘监听工具类
 */

public final class SizeNotifierUtils {

    public static void attachDelegate(SizeNotifierConstraintLayout.Delegate delegate) {
    }
}
