/*
 * An ARouter interceptor that resolves live-room deep links before navigation to /live/detail goes
 * on. process reads userId, pos, next, url and state_source from the postcard's URI and picks one
 * of four outcomes: pass the route through, hand next and url to the open live room, fetch a room
 * by anchor id, or fetch the anchor ranked at a hot-list position. LivingRoomManager reports which
 * room, if any, is open. Every branch ends in exactly one onContinue or onInterrupt, and some of
 * those calls come later from a network callback.
 */
package app.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.live.ui.LiveBaseActivity;

import router.ARouterManager;
import app.common.AppRuntime;
import app.common.Logger;
import app.common.StopWatch;
import app.live.LivingRoomManager;
import http.HttpRequest;
import http.ResponseCallback;

@Interceptor(priority = 3)
public class LiveInterceptor implements IInterceptor {

	@Override
	public void init(Context context) {
		Logger.d("ARouter::", "ARouter init live interceptor over");
	}

	@Override
	public void process(Postcard postcard, InterceptorCallback callback) {
		String path = postcard.getPath();
		Logger.d("ARouter::", "ARouter process live interceptor: path = %s", path);
		// Only /live/detail routes opened from a URI are handled here; every other route continues
		// unchanged.
		if (path.startsWith("/live/detail") && postcard.getUri() != null) {
			Uri uri = postcard.getUri();
			String userId = uri.getQueryParameter("userId");
			String from = uri.getQueryParameter("state_source");
			String pos = uri.getQueryParameter("pos");
			String next = uri.getQueryParameter("next");
			String url = uri.getQueryParameter("url");
			Logger.d("ARouter::", "ARouter process live interceptor: anchorId=%s, from=%s, pos=%s, next=%s, url=%s", userId, from, pos, next, url);
			// With no userId, pos asks for a hot-list room. That request reuses the open room only
			// when an anchor is live and the open activity is the video one; otherwise it fetches
			// the ranked anchor. With neither pos nor userId, a next target goes to any open room,
			// and anything else continues as is.
			if (TextUtils.isEmpty(userId)) {
				if (!TextUtils.isEmpty(pos)) {
					if (LivingRoomManager.getLivingAnchorId() == 0 || !LivingRoomManager.isVideoLivingActivity()) {
						navToHotLiveRoom(postcard, callback, pos, next, url);
					} else {
						navInCurrentLiveRoom(callback, next, url, from);
					}
				} else {
					if (!TextUtils.isEmpty(next) && LivingRoomManager.hasLivingActivity()) {
						navInCurrentLiveRoom(callback, next, url, from);
					} else {
						callback.onContinue(postcard);
					}
				}
			} else if (TextUtils.isDigitsOnly(userId)) {
				long newAnchorId = Long.parseLong(userId);
				if (!TextUtils.isEmpty(next) && LivingRoomManager.hasLivingActivity() && LivingRoomManager.getLivingAnchorId() == newAnchorId) {
					navInCurrentLiveRoom(callback, next, url, from);
				} else {
					navToNewLiveRoom(postcard, callback, userId, next, url);
				}
			} else {
				callback.onContinue(postcard);
			}
		} else {
			callback.onContinue(postcard);
		}
	}

	/**
	 * Looks up the live detail for a creator id with source 2. If the room is live, the result is
	 * attached to the postcard; if it has ended, the author's page opens and the route is
	 * interrupted.
	 */
	private void navToNewLiveRoom(Postcard postcard, InterceptorCallback callback, String userId, String next, String url) {
		User user =  new User();
		user.originId = Long.parseLong(userId);
		user.origin = 2;
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();
				map.put("creator_id", String.valueOf(user.getOriginId()));
				map.put("creator_source", String.valueOf(user.getOrigin()));
				return map;
			}

			@Override
			public void onSuccess(BaseResponse response) {
				CommonVideo live = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
				});
				// Status 0 or no parsed body counts as an ended stream. The server's author is
				// used when present; otherwise the stub built from the id is used.
				if (live == null || live.status == 0) {
					User author = user;
					if(live != null && live.author != null){
						author = live.author;
					}
					Activity activity = AppRuntime.getInstance().getAttachedActivity();
					AppRuntime.getInstance().getUserInfoProvider().toUserPage(activity, author);
					callback.onInterrupt(new Exception("直播已结束[0]"));
				} else {
					postcard.withSerializable("live", live);
					// url is attached only together with next, so it is dropped whenever next is
					// null.
					if (next != null) {
						postcard.withString("next", next);
						postcard.withString("url", url);
					}
					callback.onContinue(postcard);
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				Activity activity = AppRuntime.getInstance().getAttachedActivity();
				// The user page opens only when there is an active activity to start it from.
				// Otherwise the route continues without a live extra.
				if (AppRuntime.isActive(activity)) {
					AppRuntime.getInstance().getUserInfoProvider().toUserPage(activity, user);
					callback.onInterrupt(new Exception("直播已结束[-1]"));
				} else {
					callback.onContinue(postcard);
				}
			}
		};
		AppRuntime.getInstance().getUserInfoProvider().networkRequest("liveDetail", responseCallback);
	}

	/**
	 * Sets the source to web by default; the hot-list success path calls this form because it has
	 * no state_source.
	 */
	private void navInCurrentLiveRoom(InterceptorCallback callback, String next, String url) {
		navInCurrentLiveRoom(callback, next, url, "web");
	}

	private void navInCurrentLiveRoom(InterceptorCallback callback, String next, String url, String from) {
		LiveBaseActivity activity = LivingRoomManager.getLivingActivity();
		// The switch is posted to the UI thread because it can be reached from a network callback.
		// The route is interrupted because the open room handles the target itself.
		activity.runOnUiThread(() -> activity.scheduleNextRenderTarget(next, url, from));
		callback.onInterrupt(new Exception("已处理"));
	}

	private void navToHotLiveRoom(Postcard postcard, InterceptorCallback callback, String pos, String next, String url) {
		// Any pos that is not a positive integer falls back to 1: "0" and "abc" both become 1,
		// while "3" stays 3.
		int parsedPos = 1;
		if (TextUtils.isDigitsOnly(pos) && Integer.parseInt(pos) > 0) {
			parsedPos = Integer.parseInt(pos);
		}
		int position = parsedPos;
		// Started before the request so the success handler can measure how long the round trip
		// took.
		StopWatch stopWatch = new StopWatch();
		HttpRequest.get("https://api.service.example/v1/live/hot/topn")
				.param("position", String.valueOf(position))
				.onSuccessCallback(body->{
					String anchorId = body.getSimpleDataStr("anchor_id");
					long newAnchorId = 0;
					try {
						// A missing or non-numeric anchor_id leaves newAnchorId at 0, and the
						// check below then sends the user home.
						newAnchorId = Long.parseLong(anchorId);
					} catch (Exception e) {}
					// When the ranked anchor's room is already open, the target is applied there
					// instead of opening the room again.
					if (newAnchorId != 0 && LivingRoomManager.getLivingAnchorId() != 0 &&
							LivingRoomManager.getLivingAnchorId() == newAnchorId) {
						Logger.w("ARouter::", "ARouter navToHotLiveRoom onSuccess[目前就在该直播间]: 请求的anchorId=%s, pos=%s, next=%s, url=%s，当前所在直播间anchorId=%d", anchorId, pos, next, url, LivingRoomManager.getLivingAnchorId());
						navInCurrentLiveRoom(callback, next, url);
						return;
					}
					Logger.d("ARouter::", "ARouter navToHotLiveRoom onSuccess[去新的直播间]: 请求的anchorId=%s, pos=%s, next=%s, url=%s，当前所在直播间anchorId=%d", anchorId, pos, next, url, LivingRoomManager.getLivingAnchorId());
					// 没有有效主播或请求超过5秒，回到首页
					if (newAnchorId <= 0 || stopWatch.getDelta() > 5000) {
						navToHome(callback, null);
						return;
					}
					// The anchor id found is passed on as the userId extra; next and url are added
					// only when next is present.
					postcard.withString("userId", anchorId);
					if (next != null) {
						postcard.withString("next", next);
						postcard.withString("url", url);
					}
					callback.onContinue(postcard);
				})
			    .onFailed((code, reason)-> navToHome(callback, reason))
				.request();
	}

	/**
	 * Opens the live sub-tab of the home screen, then interrupts the original route. reason is
	 * null when the fetch succeeded but its result could not be used.
	 */
	private void navToHome(InterceptorCallback callback, String reason) {
		ARouterManager.getInstance()
				.build("/home/tab")
				.withString("tab", "live")
				.withString("subTab", "live")
				.navigation();
		if (callback != null) {
			callback.onInterrupt(new Exception(reason));
		}
	}
}
