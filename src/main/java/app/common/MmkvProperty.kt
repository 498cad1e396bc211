/*
 * A Kotlin property delegate that maps a property to an MMKV entry. Reads and writes go through
 * MmkvStore, and the runtime type of default decides which typed call is used.
 */
package app.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以 key 存在 mmkvId 存储中的属性，未存过时为 default。
 */
class MmkvProperty<T : Any>(
    private val key: String,
    private val default: T,
    private val mmkvId: String?
) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        MmkvStore.getValue(key, default, mmkvId)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        MmkvStore.setValue(key, value, mmkvId)
    }
}
