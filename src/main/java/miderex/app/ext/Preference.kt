/*
 * Property delegate that stores a String, Int, Boolean or Long under the key title in one private
 * SharedPreferences file. Reads choose the getter from the runtime type of default_, and writes
 * choose the putter from the runtime type of the value. Any other type throws
 * IllegalArgumentException.
 */
package miderex.app.ext

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 首选实用程序委托
 * 本利用委托类，通过构造函数自定义，属性定义时选择泛型，属性引用时进行自动存取
 * 策略为：自定义的 context, 为你要使用的应用上下文对象
 * property 的挑选，为基本类型 String, Int, Boolean, Long 四种类型
 * 其他异常采用 IllegalArgumentException 的形式进行告警
 *
 * 通过泛型进行传递挑选，传递的基本类型，通过 when 的方式进行自动自定义
 */
class Preference<T>(
    private val context: Context,
    val title: String,
    private val default_: T,
    private val isMore: Boolean = false
) : ReadWriteProperty<Any?, T> {
    /**
     * Opened lazily, so the context is only used on first access.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("INSPECT_TICKET_APP", Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return get(title)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        put(title, value)
    }

    private fun put(key: String, value: T) {
        // The when yields the editor, so one apply() persists asynchronously; a null value falls
        // to else and throws.
        when (value) {
            is String -> prefs.edit().putString(key, value)
            is Int -> prefs.edit().putInt(key, value)
            is Boolean -> prefs.edit().putBoolean(key, value)
            is Long -> prefs.edit().putLong(key, value)
            else -> throw IllegalArgumentException("Unsupported type")
        }.apply()
    }

    /**
     * finds preference based on type
     */
    @Suppress("UNCHECKED_CAST")
    private fun get(key: String): T = with(prefs) {
        // A null default_ also reaches the else branch and throws.
        when (default_) {
            is String -> getString(key, default_)
            is Int -> getInt(key, default_)
            is Boolean -> getBoolean(key, default_)
            is Long -> getLong(key, default_)
            else -> throw IllegalArgumentException("Unsupported type")
        }
    } as T
}
