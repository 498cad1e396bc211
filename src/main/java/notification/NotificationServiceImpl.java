/*
 * Routed notification service that turns a call request into a local notification through
 * NotificationHelper, passing roomId as the redirect target in the extra JSON. init must run
 * before notify, because notify uses the stored context.
 */
package notification;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.arouter.NotificationService;

import app.NotificationHelper;

// 通知服务的实现
@Route(path = "/aremix/service/notification")
public class NotificationServiceImpl implements NotificationService {
    private Context mContext;
    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void notify(String content, String roomId) {
        JSONObject extra = new JSONObject();
        try{
            // redirect_uri 是通知的跳转地址
            extra.put("redirect_uri", roomId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        NotificationHelper.instance().showNotification(
                mContext,
                "1v1",
                "来电话啦！",
                content,
                System.currentTimeMillis(),
                extra);
    }
}
