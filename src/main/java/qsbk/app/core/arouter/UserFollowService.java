/*
 * One call toggles following for a user and reports the stages before the request, success,
 * failure and finish through the HttpRequest callback types.
 */
package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

import http.HttpRequest;
import qsbk.app.core.model.User;

/**
 * 关注 / 取消关注用户的服务，由 ARouter 按类型找到实现。
 */
public interface UserFollowService extends IProvider {

    void followOrCancel(User user, HttpRequest.PreExecuteCallback preExecute, HttpRequest.SuccessCallback success,
                        HttpRequest.FailureCallback failure, HttpRequest.FinishCallback finish);
}
