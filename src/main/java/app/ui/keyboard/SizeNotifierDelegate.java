package app.ui.keyboard;

/**
 * 键盘监听代理
 */

public interface SizeNotifierDelegate {

    /**
     * 键盘高度变化监听
     *
     * @param keyboardOpen   -键盘开/关闭
     * @param keyboardHeight -键盘高度
     */
    void onSizeChanged(boolean keyboardOpen, int keyboardHeight);
}
