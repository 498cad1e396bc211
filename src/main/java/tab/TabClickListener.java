/*
 * Callback for a tap on the tab that is already selected.
 */
package tab;

/**
 * 当前标签被再次点击。
 */
public interface TabClickListener {

    void onTabClick();
}
