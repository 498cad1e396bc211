/*
 * Gives ARouter its JSON conversion by forwarding each call to JsonUtil; ARouter uses it for
 * object extras passed with withObject and for autowired object fields, and parseObject takes a
 * reflective Type so generic collections can be rebuilt.
 */
package app.router.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;

import java.lang.reflect.Type;

import app.common.JsonUtil;

/**
 * 全局序列化服务类
 */
@Route(path = "/mremix/service/serialize")
public class RouterSerializationService implements SerializationService {
    @Override
    public <T> T json2Object(String jsonText, Class<T> clazz) {
        return JsonUtil.fromJson(jsonText, clazz);
    }

    @Override
    public String object2Json(Object object) {
        return JsonUtil.toJson(object);
    }

    @Override
    public <T> T parseObject(String jsonText, Type type) {
        return JsonUtil.fromJson(jsonText, type);
    }

    @Override
    public void init(Context context) {
    }
}
