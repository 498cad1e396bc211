/*
 * Keeps the icon from the start message so that the server's reply can restart the view with it.
 * The view is disabled while a take request runs. On success, the countdown restarts from the
 * reply's duration and count; on failure, the view is hidden.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import http.HttpRequest;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.stream.model.LiveMessage;

/**
 * A viewer's free gift: the room starts its countdown (p 71), a tap on the ready gift takes it
 * and the server's reply starts the next countdown.
 */
public class LiveFreeGiftPresenter extends LivePresenter {
    private final FreeGiftView mFreeGiftView;
    private String mIcon;

    public LiveFreeGiftPresenter(FragmentActivity activity, LiveButtonPresenter buttonPresenter) {
        super(activity);
        // The view may be absent from the layout; start messages then pass through unhandled and
        // nothing is wired.
        mFreeGiftView = findViewById(R.id.free_gift_view);
        if (mFreeGiftView != null) {
            mFreeGiftView.setLiveButtonPresenter(buttonPresenter);
            mFreeGiftView.setOnClickListener(v -> takeFreeGift());
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Returning true marks the message as handled here; any other type, or a missing view,
        // returns false.
        if (message.getMessageType() != 71 || mFreeGiftView == null) {
            return false;
        }
        LiveFreeGiftStartMessage.Content content = ((LiveFreeGiftStartMessage) message).content;
        // A start message without m is still consumed but changes nothing.
        if (content != null) {
            mIcon = content.icon;
            mFreeGiftView.setVisible(true, true);
            mFreeGiftView.startNewTask(getActivity(), mIcon, content.duration, content.count);
        }
        return true;
    }

    /**
     * Only a ready gift is taken (the claim guide passes its tap on at any time).
     */
    private void takeFreeGift() {
        // Stops on a disabled view or a detached activity, or when forwardIfNotLogin returns true.
        if (!mFreeGiftView.isEnabled() || mActivity == null || mActivity.forwardIfNotLogin()) {
            return;
        }
        // Disabled before the request is sent, so repeated taps send only one request.
        mFreeGiftView.setEnabled(false);
        // The request is tied to the activity's lifecycle. The reply's duration and count restart
        // the countdown with the saved icon, and a failure hides the view.
        HttpRequest.post("https://live.app.example/v1/gift/free/get")
                .lifecycle(mBaseActivity)
                .tag("free_gift_get")
                .params("room_id", String.valueOf(mActivity.getRoomId()))
                .onSuccess(json -> mFreeGiftView.startNewTask(getActivity(), mIcon, json.optLong("duration"), json.optLong("count")))
                .onFailed((code, msg) -> mFreeGiftView.setVisible(false, false))
                .request();
    }
}
