/*
 * Works like BaseFunc2, except that on HTTP 200 it emits the response body rather than the whole
 * Response. A 400 still clears the login flag and token and shows a toast. Every non-200 code ends
 * in an error wrapping a BaseException.
 */
package miderex.app.rx

import miderex.app.application.BaseApplication
import miderex.app.common.BasePreference
import miderex.app.data.resp.BaseResp
import miderex.app.ext.toast

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.jetbrains.anko.runOnUiThread

import retrofit2.Response

class BaseFuncNew<T> : Function<Response<T>, Observable<T>> {
    override fun apply(t: Response<T>): Observable<T> {
        // Retrofit gives a non-2xx answer's {code, msg, data} in errorBody(); body() is null then
        val error by lazy { Gson().fromJson(t.errorBody()!!.charStream(), BaseResp::class.java) }
        // A 200 whose body is null goes straight to Observable.just, with no separate check.
        return if (t.code() == 200) {
            //请求成功情况
            Observable.just(t.body())
        } else if (t.code() == 400) {
            //用户登录过期
            BasePreference.isLogin = false
            // An empty token together with login = false is the logged-out state this branch
            // leaves behind.
            BasePreference.token = ""
            // This runs on the request thread, where no toast can be made, so it is posted to the
            // main thread.
            BaseApplication.instance.runOnUiThread { toast("登录状态已到期，请重新登录") }
            //直接就是返回错误
            Observable.error(BaseException(BaseResp(error.code, error.msg, error.data) as BaseResp<String>))
        } else {
            //直接就是返回错误
            Observable.error(BaseException(BaseResp(error.code, error.msg, error.data) as BaseResp<String>))
        }
    }
}
