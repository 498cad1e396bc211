/*
 * Reads and writes single values in MMKV and picks the typed decode or encode call from the
 * value's runtime type. Only Int, Long, Float, Boolean and String are handled; any other type
 * throws IllegalArgumentException.
 */
package app.common

import com.tencent.mmkv.MMKV

/**
 * 按值的类型读写 MMKV；mmkvId 为 null 时使用默认存储。
 */
object MmkvStore {

    fun getMmkv(mmkvId: String?): MMKV? =
        if (mmkvId == null) MMKV.defaultMMKV() else MMKV.mmkvWithID(mmkvId)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(key: String, default: T, mmkvId: String?): T {
        // If no MMKV instance comes back, reads fall back to default and writes are dropped
        // without notice.
        val mmkv = getMmkv(mmkvId) ?: return default
        // A stored string that decodes to null also yields default.
        return when (default) {
            is Int -> mmkv.decodeInt(key, default)
            is Long -> mmkv.decodeLong(key, default)
            is Float -> mmkv.decodeFloat(key, default)
            is Boolean -> mmkv.decodeBool(key, default)
            is String -> mmkv.decodeString(key, default) ?: default
            else -> throw IllegalArgumentException("unsupported type: ${default::class.java}")
        } as T
    }

    fun <T : Any> setValue(key: String, value: T, mmkvId: String?) {
        val mmkv = getMmkv(mmkvId) ?: return
        when (value) {
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("unsupported type: ${value::class.java}")
        }
    }
}
