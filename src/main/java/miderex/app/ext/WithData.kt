package miderex.app.ext

/**
 * 存放真正数据的 class
 */
class WithData<out T>(val data: T) : BooleanExt<T>()
