/*
 * A pager tab title that is told its selected state and whether its red dot shows.
 */
package indicator;

/**
 * 顶部标签栏中的一个标题：选中状态与小红点。
 */
public interface PagerTitleView {

    void onSelected(boolean selected);

    void setRedDotVisible(boolean visible);
}
