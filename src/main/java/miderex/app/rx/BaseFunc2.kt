/*
 * Turns a raw Retrofit response into an Observable, so it can serve as a flatMap step. HTTP 200
 * passes through unchanged. Any other code emits a BaseException built from the body's code, msg
 * and data. A 400 first marks the user logged out, clears the stored token and shows an expiry
 * toast.
 */
package miderex.app.rx

import miderex.app.application.BaseApplication
import miderex.app.common.BasePreference
import miderex.app.data.resp.BaseResp
import miderex.app.ext.toast

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * description：用两个泛型来对其进行数据的过滤
 */
class BaseFunc2 : Function<Response<ResponseBody>, Observable<Response<ResponseBody>>> {
    override fun apply(t: Response<ResponseBody>): Observable<Response<ResponseBody>> {
        // Retrofit gives a non-2xx answer's {code, msg, data} in errorBody(); body() is null then
        val error by lazy { Gson().fromJson(t.errorBody()!!.charStream(), BaseResp::class.java) }
        // Only exactly 200 counts as success, so a 201 or 204 goes to the error branch.
        return if (t.code() == 200) {
            Observable.just(t)
        } else if (t.code() == 400) {
            //用户登录过期
            BasePreference.isLogin = false
            // The login state is cleared before the toast and error, so later requests see the
            // user as logged out.
            BasePreference.token = ""
            toast(BaseApplication.instance, "登录状态已到期，请重新登录")
            //直接就是返回错误
            Observable.error(BaseException(BaseResp(error.code, error.msg, error.data) as BaseResp<String>))
        } else {
            //直接就是返回错误
            Observable.error(BaseException(BaseResp(error.code, error.msg, error.data) as BaseResp<String>))
        }
    }
}
