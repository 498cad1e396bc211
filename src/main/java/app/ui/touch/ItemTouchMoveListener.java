package app.ui.touch;

/**
 * Notified while an item is dragged from one position to another.
 */
public interface ItemTouchMoveListener {
    /**
     * item移动监听
     *
     * @param fromPosition 起始position
     * @param toPosition   结束position
     */
    void itemTouchOnMove(int fromPosition, int toPosition);
}
