/*
 * Every fragment gets the same inflate, initView, initData sequence and one refresh hook. The hook
 * fires on resume or unhide, but only when the fragment is truly visible. Visibility is judged
 * upward: a nested BaseFragment counts as visible only if each BaseFragment parent does too. View
 * lookups search the fragment's own root and give null before the view exists or after it is
 * destroyed.
 */
package qsbk.app.core.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：onViewCreated 中依次 initView()、initData()；对用户可见时（resume、显示、父页面可见）调 forceRefreshIfNeed()。
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so findViewById works inside initView; initData follows, so
        // it can fill views already bound.
        initView();
        initData();
    }

    public <T extends View> T findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment inside a hidden or non-current parent stays quiet, because isVisibleToUser
        // also checks the parent chain.
        if (isVisibleToUser()) {
            forceRefreshIfNeed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isVisibleToUser()) {
            forceRefreshIfNeed();
        }
    }

    /**
     * 页面可见时的刷新，子类按需重写
     */
    public void forceRefreshIfNeed() {
    }

    public boolean isVisibleToUser() {
        Fragment parent = getParentFragment();
        // For a parent BaseFragment the check recurses upward. A parent of another type, or no
        // parent, passes without being checked.
        return isResumed() && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof BaseFragment) || ((BaseFragment) parent).isVisibleToUser());
    }

    public String getTitle() {
        return null;
    }

    public View findAndBindClick(int id, View.OnClickListener listener) {
        // Returns the view, or returns null without setting any listener when the id is not in
        // this fragment's view.
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public void bindClick(int id, View.OnClickListener listener) {
        findAndBindClick(id, listener);
    }

    /**
     * visible 为 true 时显示，否则 GONE
     */
    public void setGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setGone(int id, boolean visible) {
        setGone(findViewById(id), visible);
    }

    public void startActivity(Class<?> clazz) {
        // Does nothing when the fragment is not attached, since getActivity is then null.
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), clazz));
        }
    }
}
