/*
 * Turns a BaseResponse into typed objects by handing JSON text to AppRuntime.fromJson, either for
 * the whole reply or for one top-level field.
 */
package qsbk.app.core.net.response

import app.common.AppRuntime
import com.google.gson.reflect.TypeToken

/** 整个应答解析为 T */
fun <T> getResponse(response: BaseResponse, typeToken: TypeToken<T>): T? =
    AppRuntime.fromJson(response.response, typeToken)

/** 应答中 key 字段解析为 T，字段不存在时为 null */
fun <T> getResponse(response: BaseResponse, key: String, typeToken: TypeToken<T>): T? {
    // A missing key returns null early. A present value, object or primitive, is turned back into
    // text before parsing.
    val value = response.json.opt(key) ?: return null
    return AppRuntime.fromJson(value.toString(), typeToken)
}

/** 应答中 key 数组解析为列表，字段不存在时为空列表 */
fun <T> getListResponse(response: BaseResponse, key: String, typeToken: TypeToken<List<T>>): List<T> {
    // optJSONArray also gives null when the key holds a non-array, so that case, a missing key and
    // a null parse result all yield an empty list.
    val value = response.json.optJSONArray(key) ?: return emptyList()
    return AppRuntime.fromJson(value.toString(), typeToken) ?: emptyList()
}
