package miderex.app.data.resp

data class BaseResp<T>(val code: Int, val msg: String, val data: T)
