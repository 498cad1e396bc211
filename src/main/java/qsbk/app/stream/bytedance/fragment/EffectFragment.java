/*
 * Beauty panel shown as a horizontal list of five fixed composer nodes. Their selection and
 * intensities live in two maps shared with the adapter. A tap toggles a node between its default
 * intensity and zero, rebuilds the list of node paths in use, and pushes the nodes, the intensity
 * and the on flag to the callback. recoverState replays the saved state later. The checker must be
 * set before onCreateView, which hands it and the maps to the adapter.
 */
package qsbk.app.stream.bytedance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.common.MapUtils;
import model.ButtonItemData;
import qsbk.app.stream.R;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.bytedance.adapter.ButtonViewAdapter;
import qsbk.app.stream.bytedance.model.ComposerNode;

/**
 * The beauty panel. It keeps the composer nodes last chosen and reports every change to its
 * callback. Tapping a node turns it on or off; "off" clears all nodes and turns the beauty off.
 */
public class EffectFragment extends Fragment {
    // the key of the panel's selection in the select map, apart from the node ids
    private static final int TYPE_BEAUTY = 0x10000;

    public interface EffectCallback {
        void onDefaultClick();

        void updateComposeNodes(String[] nodes);

        void updateComposeNodeIntensity(ComposerNode node);

        void onFilterSelected(File file);

        void onFilterValueChanged(float value);

        void setEffectOn(boolean on);
    }

    private ByteDanceRenderPresenter.AvailableChecker mChecker;
    private EffectCallback mCallback;
    /**
     * Null until the panel is first used; empty after "off" or onDefaultClick.
     */
    private String[] mSelectedNodes;
    private boolean mEffectOn;
    /**
     * Holds a single entry: the id of the last tapped node, under TYPE_BEAUTY.
     */
    private final Map<Integer, Integer> mSelectMap = new HashMap<>();
    /**
     * Maps node id to intensity; 0 or a missing entry means the node is off.
     */
    private final Map<Integer, Float> mProgressMap = new HashMap<>();
    private final List<ButtonItemData> mItems = Arrays.asList(
            new ButtonItemData(R.drawable.ic_effect_item, "关闭", "", new ComposerNode(0, "", "", 0f)),
            new ButtonItemData(R.drawable.ic_effect_item, "美白", "", new ComposerNode(1, "beauty", "whiten", 0.35f)),
            new ButtonItemData(R.drawable.ic_effect_item, "磨皮", "", new ComposerNode(2, "beauty", "smooth", 0.5f)),
            new ButtonItemData(R.drawable.ic_effect_item, "瘦脸", "", new ComposerNode(3, "reshape", "Internal_Deform_Overall", 0.3f)),
            new ButtonItemData(R.drawable.ic_effect_item, "大眼", "", new ComposerNode(4, "reshape", "Internal_Deform_Eye", 0.3f)));
    private ButtonViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ButtonViewAdapter(mItems, this::onItemClick);
        // mChecker is read here, so setCheckAvailableCallback has to come before the view is
        // created.
        mAdapter.setCheckAvailableCallback(mChecker);
        mAdapter.setType(TYPE_BEAUTY);
        mAdapter.setSelectMap(mSelectMap);
        mAdapter.setProgressMap(mProgressMap);
        list.setAdapter(mAdapter);
        return list;
    }

    private void onItemClick(ButtonItemData item, int position) {
        ComposerNode node = item.getNode();
        mSelectMap.put(TYPE_BEAUTY, node.getId());
        // Id 0 is the off item: every intensity is dropped and the node list is sent empty.
        if (node.getId() == 0) {
            mProgressMap.clear();
            mSelectedNodes = new String[0];
            if (mCallback != null) {
                mCallback.updateComposeNodes(mSelectedNodes);
            }
            setEffectOn(false);
        } else {
            // Toggles the node: a value above 0 goes to 0, otherwise the node gets its default,
            // e.g. the first tap on id 1 gives 0.35 and the next tap gives 0.
            float value = MapUtils.get(mProgressMap, node.getId(), 0f) > 0 ? 0f : node.getValue();
            mProgressMap.put(node.getId(), value);
            // After tapping ids 1, 2 and 3 the list is beauty, reshape; tapping 1 again keeps
            // beauty, because id 2 is still above 0.
            mSelectedNodes = usedNodes();
            if (mCallback != null) {
                // the beauty panel is working now
                mCallback.onDefaultClick();
                mCallback.updateComposeNodes(mSelectedNodes);
                // A copy carrying the new value; a value of 0 turns this node's key down while the
                // other nodes keep theirs.
                mCallback.updateComposeNodeIntensity(new ComposerNode(node.getId(), node.getNode(), node.getKey(), value));
            }
            // Stays on even when this tap turned the last node off and the node list is empty.
            setEffectOn(true);
        }
        // Redraws every tile, because the maps were changed in place.
        mAdapter.notifyDataSetChanged();
    }

    private String[] usedNodes() {
        // Keeps the order of mItems, and nodes that share a path appear only once.
        Set<String> nodes = new LinkedHashSet<>();
        for (ButtonItemData item : mItems) {
            if (MapUtils.get(mProgressMap, item.getNode().getId(), 0f) > 0) {
                nodes.add(item.getNode().getNode());
            }
        }
        return nodes.toArray(new String[0]);
    }

    public EffectFragment setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker checker) {
        mChecker = checker;
        return this;
    }

    public void setCallback(EffectCallback callback) {
        mCallback = callback;
    }

    /**
     * True once mSelectedNodes has been set by a tap, by "off" or by onDefaultClick.
     */
    public boolean hasCachedState() {
        return mSelectedNodes != null;
    }

    public boolean hasEffect() {
        return mEffectOn;
    }

    /**
     * Applies the default beauty: effects on, no composer node chosen.
     */
    public void onDefaultClick() {
        // The intensity map is kept, so a later recoverState still sends the earlier intensities.
        mSelectedNodes = new String[0];
        if (mCallback != null) {
            mCallback.onDefaultClick();
        }
        setEffectOn(true);
    }

    /**
     * Applies the nodes chosen before again.
     */
    public void recoverState() {
        // With nothing cached, only the on flag is sent again, and it is false before any use.
        if (mCallback != null && mSelectedNodes != null) {
            mCallback.updateComposeNodes(mSelectedNodes);
            for (ButtonItemData item : mItems) {
                ComposerNode node = item.getNode();
                float value = MapUtils.get(mProgressMap, node.getId(), 0f);
                if (value > 0) {
                    mCallback.updateComposeNodeIntensity(new ComposerNode(node.getId(), node.getNode(), node.getKey(), value));
                }
            }
        }
        // Sent every time so the callback matches the stored flag.
        setEffectOn(mEffectOn);
    }

    /**
     * Turns the beauty off because another panel took over.
     */
    public void onClose() {
        setEffectOn(false);
    }

    private void setEffectOn(boolean on) {
        // Stored even without a callback, so hasEffect stays correct.
        mEffectOn = on;
        if (mCallback != null) {
            mCallback.setEffectOn(on);
        }
    }
}
