package miderex.app.rx

import miderex.app.data.resp.BaseResp

/**
 * description：自定义异常情况
 */
data class BaseException(val baseResp: BaseResp<String>) : Throwable()
