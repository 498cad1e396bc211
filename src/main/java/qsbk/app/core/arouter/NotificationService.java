/*
 * Implementations are found through ARouter; notify takes the text and a room id.
 */
package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Router service that posts a notification; init(Context) comes from IProvider.
 */
public interface NotificationService extends IProvider {

    void notify(String content, String roomId);
}
