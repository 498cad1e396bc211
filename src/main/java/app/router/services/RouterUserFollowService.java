/*
 * Toggles following of a user through the HTTP API. It chooses follow or unfollow from the user's
 * current isFollow flag and ties the request to the attached activity's lifecycle when that
 * activity has one. On success it shows a toast before handing the response to the caller's
 * callback.
 */
package app.router.services;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

import http.HttpRequest;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;

import app.common.AppRuntime;
import app.common.ToastUtils;

@Route(path = "/mremix/service/follow")
public class RouterUserFollowService implements UserFollowService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void followOrCancel(User user, HttpRequest.PreExecuteCallback preExecute, HttpRequest.SuccessCallback success, HttpRequest.FailureCallback failure, HttpRequest.FinishCallback finish) {
        // A null user returns at once, so none of the callbacks, finish included, is invoked.
        if (user == null) {
            return;
        }
        // Stays null when the attached activity is not a LifecycleOwner, and lifecycle(null) is
        // then passed to the request.
        LifecycleOwner lifecycleOwner = null;
        Activity activity = AppRuntime.getInstance().getAttachedActivity();
        if (activity instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) activity;
        }
        // The flag is read once and captured, so the toast reflects the state at send time; the
        // parameter keys use an f_ prefix for follow and an unf_ prefix for unfollow.
        final boolean follow = user.isFollow();
        final String url = follow ? "https://api.example/user/unfollow" : "https://api.example/user/follow";
        Map<String, String> map = new HashMap<>();
        if (!follow) {
            map.put("f_source", user.getOriginStr());
            map.put("f_uid", user.getOriginIdStr());
        } else {
            map.put("unf_source", user.getOriginStr());
            map.put("unf_uid", user.getOriginIdStr());
        }

        HttpRequest.post(url).lifecycle(lifecycleOwner)
                .params(map)
                .tag("user_follow")
                .onPreExecute(preExecute)
                .onSuccess(response -> {
                    ToastUtils.Short(follow ? "取消关注成功" : "关注成功");
                    if (success != null) {
                        success.call(response);
                    }
                })
                .onFailed(failure)
                .onFinished(finish)
                .request();
    }
}
