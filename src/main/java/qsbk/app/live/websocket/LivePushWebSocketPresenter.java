package qsbk.app.live.websocket;

import androidx.fragment.app.FragmentActivity;

import app.common.AppRuntime;
import okhttp3.WebSocket;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.stream.model.LiveMessageBase;

/**
 * The room's websocket. Finding the room's server and connecting belong to the go-live issue;
 * until then there is no socket and messages are not sent.
 */
public class LivePushWebSocketPresenter extends LivePresenter {
    private WebSocket mWebSocket;

    public LivePushWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Asks for the room's websocket server (go-live issue).
     */
    public void getWebSocketServerIp(boolean reconnect) {
    }

    public void sendMessage(LiveMessageBase message) {
        if (mWebSocket != null) {
            mWebSocket.send(AppRuntime.toJson(message));
        }
    }

    public void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }

    @Override
    public void detachActivity() {
        disconnect();
        super.detachActivity();
    }
}
