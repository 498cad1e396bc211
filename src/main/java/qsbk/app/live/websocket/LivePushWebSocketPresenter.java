/*
 * Manages one websocket per live room. getWebSocketServerIp stores the socket address and hands
 * the room JSON to the page, and connect opens the socket with that address. Listener callbacks
 * are posted to the page, and onLost clears the socket when it closes or fails. mWebSocket,
 * mServerUrl and mConnected are shared by these paths, and disconnect, which detachActivity calls,
 * closes the socket and resets them.
 */
package qsbk.app.live.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.common.AppRuntime;
import app.common.Logger;
import http.HttpRequest;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.stream.model.LiveMessageBase;

/**
 * The room's websocket. getWebSocketServerIp asks the server for the room of the live (its data
 * goes to onLiveRoomDataLoaded) and the address of the room's socket; connect joins that socket.
 * Socket events reach the page on the main thread.
 */
public class LivePushWebSocketPresenter extends LivePresenter {
    private static final String TAG = "LiveWebSocket";
    private static final String URL_SERVER = "https://live.liveapp.example/v1/live/room/server";

    /**
     * Non-null from the moment connect starts a socket until it is lost or disconnected; connect
     * will not open a second socket meanwhile.
     */
    private WebSocket mWebSocket;
    private String mServerUrl;
    /**
     * Becomes true only when the posted onOpen runs, and goes back to false through onLost or
     * disconnect.
     */
    private boolean mConnected;

    public LivePushWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Loads the room of the live's anchor and the address of its socket.
     *
     * @param reconnect true when the socket is to be joined: it connects once the address is in,
     *                  asks again after a network failure and ends the live when the server has no
     *                  room for it
     */
    public void getWebSocketServerIp(boolean reconnect) {
        if (mActivity == null) {
            return;
        }
        HttpRequest.get(URL_SERVER)
                .tag("room_server")
                .lifecycle(mBaseActivity)
                .silent()
                .param("anchor_id", String.valueOf(mActivity.getAnchorId()))
                .onSuccess(json -> {
                    // The address is stored before the activity check, so a later connect can
                    // still use it.
                    mServerUrl = json.optString("ip");
                    if (mActivity == null) {
                        return;
                    }
                    mActivity.onLiveRoomDataLoaded(json);
                    // With reconnect false the call only refreshes the room data and never
                    // connects.
                    if (reconnect) {
                        mActivity.tryConnectWebSocket();
                    }
                })
                .onFailed((status, error) -> {
                    if (!reconnect || mActivity == null) {
                        return;
                    }
                    if (status == HttpRequest.ERROR_NETWORK) {
                        // A network failure asks the page to retry with reconnect true again, so
                        // the retries go on until a success or a failure that isn't a network
                        // error.
                        mActivity.doReconnectLive(() -> getWebSocketServerIp(true));
                    } else {
                        // Any other failure status ends the live.
                        mActivity.doLiveClose();
                    }
                })
                .request();
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Joins the room's socket as the current user. Without an address it is asked for first.
     */
    public void connect() {
        // A second call while a socket is open or opening does nothing.
        if (mWebSocket != null || mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(mServerUrl)) {
            // With no address yet, the fetch runs with reconnect true, and its success calls
            // tryConnectWebSocket on the page.
            getWebSocketServerIp(true);
            return;
        }
        // With no user the uid is 0, so the socket URL ends in ?uid=0; user 42 gets ?uid=42
        // appended to the address.
        long uid = mActivity.mUser != null ? mActivity.mUser.getOriginId() : 0;
        Request request = new Request.Builder().url(mServerUrl + "?uid=" + uid).build();
        mWebSocket = HttpRequest.getClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // OkHttp calls the listener on its own thread; posting moves the state change and
                // the page callback onto the poster's queue.
                postDelayed(() -> {
                    mConnected = true;
                    if (mActivity != null) {
                        mActivity.onWebSocketConnected();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                postDelayed(() -> {
                    if (mActivity != null) {
                        mActivity.onMessageReceived(text);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A normal close and a failure below both go through onLost, so the page sees a
                // single lost event either way.
                onLost(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.w(TAG, "socket failed: " + t);
                onLost(webSocket);
            }
        });
    }

    private void onLost(WebSocket webSocket) {
        postDelayed(() -> {
            // The identity check ignores callbacks from a socket that disconnect already cleared
            // or that a newer socket replaced, so a deliberate close doesn't report
            // onWebSocketLost.
            if (mWebSocket != webSocket) {
                return;
            }
            mWebSocket = null;
            mConnected = false;
            if (mActivity != null) {
                mActivity.onWebSocketLost();
            }
        });
    }

    public void sendMessage(LiveMessageBase message) {
        if (mWebSocket != null) {
            // With no socket the message is dropped without notice.
            mWebSocket.send(AppRuntime.toJson(message));
        }
    }

    public void disconnect() {
        if (mWebSocket != null) {
            // 1000 is the websocket status code for a normal closure.
            mWebSocket.close(1000, null);
            // Clearing the field right away lets connect open a new socket, and it makes onLost
            // ignore this socket's later onClosed.
            mWebSocket = null;
        }
        mConnected = false;
    }

    @Override
    public void detachActivity() {
        // The socket is closed before the base class detaches the page.
        disconnect();
        super.detachActivity();
    }
}
