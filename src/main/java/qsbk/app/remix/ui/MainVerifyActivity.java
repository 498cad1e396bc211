package qsbk.app.remix.ui;

/**
 * 强制使用启动配置的马甲包首页，与 MainActivity 相同。
 */
public class MainVerifyActivity extends MainActivity {
}
