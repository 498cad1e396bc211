/*
 * An ARouter interceptor that checks login for marked routes and clears the task for
 * adolescent-mode pages. A route whose postcard extra equals 1 is interrupted when no user is
 * logged in, and the login page opens instead. Every other route continues, with the task-clearing
 * flags added for /user/adolescent paths.
 */
package app.router;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import router.ARouterManager;
import app.common.AppRuntime;
import app.common.Logger;

@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {

	@Override
	public void init(Context context) {
		Logger.d("ARouter::", "ARouter init login interceptor over");
	}

	@Override
	public void process(Postcard postcard, InterceptorCallback callback) {
		String path = postcard.getPath();
		// The route's int extra works as a flag: 1 means the route needs a logged-in user.
		int authenticated = postcard.getExtra();
		Logger.d("ARouter::", "ARouter process login interceptor " + path + ", extra " + authenticated);

		if (path.startsWith("/user/adolescent")) {
			//直接finish掉前面的所有页面
			postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		if (authenticated == 1 && !AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
			callback.onInterrupt(new Exception("用户未登录"));
			ARouterManager.getInstance().build("/user/login").navigation();
		} else {
			callback.onContinue(postcard);
		}
	}
}
