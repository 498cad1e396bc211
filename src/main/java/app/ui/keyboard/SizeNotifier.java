package app.ui.keyboard;

/**
 * Implementers keep delegates that are told when the keyboard opens, closes or changes height.
 */
public interface SizeNotifier {

    /**
     * 添加键盘监听代理
     *
     * @param delegate -键盘监听代理
     */
    void addSizeNotifierDelegate(SizeNotifierDelegate delegate);

    /**
     * 移除键盘监听代理
     *
     * @param delegate -键盘监听代理
     */
    void removeSizeNotifierDelegate(SizeNotifierDelegate delegate);
}
