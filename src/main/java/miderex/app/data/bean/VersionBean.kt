/*
 * Carries a version record: type, version, force_ver and download_url, all strings.
 */
package miderex.app.data.bean

data class VersionBean(
    val type: String,
    val version: String,
    val force_ver: String,
    val download_url: String
)
