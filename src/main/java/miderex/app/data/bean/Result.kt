/*
 * Immutable value of three strings: id, type and post_title; as a data class, equality compares
 * all three.
 */
package miderex.app.data.bean

data class Result(
    val id: String,
    val type: String,
    val post_title: String
)
