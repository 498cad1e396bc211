/*
 * Wraps ARouter behind a singleton. init registers the generated route tables through reflection
 * and sets debug mode in test mode. Then it starts ARouter. When the process gets a new
 * Application, the router is destroyed and started again for it. The build and navigation methods
 * pass straight to ARouter and assume init has run.
 */
package router;

import android.app.Application;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

import app.common.Logger;
import app.config.AppConfig;

/**
 * 路由入口，交给 ARouter。
 */
public class ARouterManager {

    private static final String TAG = "ARouterManager";
    /**
     * ARouter 生成的路由表（模块名 app，见 pom 的 AROUTER_MODULE_NAME）与 ARouter 自带的服务
     */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app"};

    private static final ARouterManager sInstance = new ARouterManager();
    /**
     * The last Application passed to init, kept only to detect a different one on the next call.
     */
    private static Application sApplication;

    public static ARouterManager getInstance() {
        return sInstance;
    }

    /**
     * 先登记生成的路由表（安装包扫描在此不可用），再初始化 ARouter。
     */
    public static void init(Application application) {
        // A host may make a new Application in the same process (the test host does, once per test):
        // ARouter then starts over for it, so routes started without a context use the running one.
        if (sApplication != null && sApplication != application) {
            // ARouter's destroy acts only in debug mode, so debug is switched on first.
            ARouter.openDebug();
            ARouter.getInstance().destroy();
        }
        sApplication = application;
        try {
            // LogisticsCenter.register is not public, so it is reached by reflection. A failure is
            // only logged, and ARouter.init below still runs.
            Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                    .getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                register.invoke(null, table);
            }
        } catch (ReflectiveOperationException e) {
            Logger.e(TAG, "register routes", e);
        }
        // Debug mode is switched on before init, and only in test mode.
        if (AppConfig.isTestMode()) {
            ARouter.openDebug();
        }
        ARouter.init(application);
    }

    public Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    public Postcard build(Uri uri) {
        return ARouter.getInstance().build(uri);
    }

    public <T> T navigation(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }
}
