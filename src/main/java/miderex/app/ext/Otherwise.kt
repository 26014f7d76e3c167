package miderex.app.ext

/**
 * 用以有条件地执行一段代码
 */
object Otherwise : BooleanExt<Nothing>()
