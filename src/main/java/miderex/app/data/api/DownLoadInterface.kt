/*
 * Declares one Retrofit download call whose target is a full URL given per request.
 */
package miderex.app.data.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 下载文件接口
 */
interface DownLoadInterface {

    @Streaming
    @GET
    fun downLoad(@Url url: String): Observable<Response<ResponseBody>>

}
