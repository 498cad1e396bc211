/*
 * Sticker grid, four columns wide, for one sticker type. Each time the view is created the list is
 * reset to the "none" item, and the server list for mType is fetched and appended. The chosen path
 * survives view recreation and is marked again after loading. setType and
 * setCheckAvailableCallback must be called before onCreateView, which reads both.
 */
package qsbk.app.stream.bytedance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;
import model.StickerItemData;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.bytedance.adapter.StickerAdapter;

/**
 * A sticker panel of one type (256 sticker, 512 animoji, 768 AR scan). It lists "none" and the
 * server's stickers of its type, keeps the chosen sticker and reports a choice, or null when
 * cleared, to its callback.
 */
public class StickerFragment extends Fragment {
    private static final String URL = "https://live.liveapp.example/v1/sticker/list";

    public interface StickerCallback {
        void onStickerSelected(File item);
    }

    private ByteDanceRenderPresenter.AvailableChecker mChecker;
    private StickerCallback mCallback;
    private int mType;
    private String mSelectedPath;
    private final List<StickerItemData> mStickers = new ArrayList<>();
    private StickerAdapter mAdapter;

    public StickerFragment setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker checker) {
        mChecker = checker;
        return this;
    }

    public StickerFragment setType(int type) {
        mType = type;
        return this;
    }

    public void setCallback(StickerCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        StickerItemData none = new StickerItemData();
        none.title = "无";
        // Cleared first so a recreated view doesn't append a second copy of the list.
        mStickers.clear();
        mStickers.add(none);
        mAdapter = new StickerAdapter(mStickers, this::onItemClick);
        mAdapter.setCheckAvailableCallback(mChecker);
        list.setAdapter(mAdapter);
        HttpRequest.get(URL)
                .param("type", String.valueOf(mType))
                .tag("sticker_list")
                .silent()
                .onSuccessCallback(response -> {
                    List<StickerItemData> stickers = BaseResponseExKt.getListResponse(response, "list", new TypeToken<List<StickerItemData>>() {
                    });
                    // A response that arrives after onDestroyView finds mAdapter null and is
                    // dropped.
                    if (stickers != null && mAdapter != null) {
                        mStickers.addAll(stickers);
                        mAdapter.notifyDataSetChanged();
                        // Marks the saved choice again, now that its item may be in the list.
                        showSelection();
                    }
                })
                .request();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets late responses and selection calls see that the view is gone.
        mAdapter = null;
    }

    private void onItemClick(StickerItemData item) {
        // A null or empty path reports null to the callback, meaning the sticker was cleared.
        mSelectedPath = item.getPath();
        if (mCallback != null) {
            mCallback.onStickerSelected(TextUtils.isEmpty(mSelectedPath) ? null : new File(mSelectedPath));
        }
    }

    private void showSelection() {
        if (mAdapter != null) {
            // A null choice is passed on as an empty string.
            mAdapter.setSelectItem(mSelectedPath == null ? "" : mSelectedPath);
        }
    }

    /**
     * Marks the sticker at path as chosen without reporting it.
     */
    public void setSelectItem(String path) {
        mSelectedPath = path;
        showSelection();
    }

    /**
     * Chooses the sticker at path again and reports it.
     */
    public void recoverState(String path) {
        // When the checker says this type is unavailable, the call changes and reports nothing.
        if (mChecker != null && !mChecker.checkAvailable(mType)) {
            return;
        }
        mSelectedPath = path;
        showSelection();
        if (mCallback != null) {
            mCallback.onStickerSelected(TextUtils.isEmpty(path) ? null : new File(path));
        }
    }

    /**
     * Clears the choice because another panel took over.
     */
    public void onClose() {
        // Not reported to the callback; only the chosen mark is cleared.
        mSelectedPath = null;
        showSelection();
    }
}
