package miderex.app.listener

/**
 * 腾讯
 */
class TencentListener {}
