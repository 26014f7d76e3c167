/*
 * Immutable value holder for three strings: a name, a type and a value.
 */
package miderex.app.data.bean

data class Info(
    val name: String,
    val type: String,
    val value: String
)
