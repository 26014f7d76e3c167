/*
 * Sealed result of yes/no: either WithData or the Otherwise object.
 */
package miderex.app.ext

sealed class BooleanExt<out T>
