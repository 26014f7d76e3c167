/*
 * Provides Boolean branching helpers, toast shortcuts and Observable converters. yes and no run
 * the block only when the branch is taken and wrap its result in WithData; otherwise they return
 * Otherwise. otherwise then unwraps either case, so a call reads cond.yes { a }.otherwise { b }.
 * The convert functions flatMap each Response through BaseFuncNew or BaseFunc2.
 */
package miderex.app.ext

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import miderex.app.rx.BaseFunc2
import miderex.app.rx.BaseFuncNew
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 如果成立则返回第一个 (第二个结果为 Otherwise, 以便使用otherwise)
 */
inline fun <T> Boolean.yes(block: () -> T) =
    when {
        this -> WithData(block())
        else -> Otherwise
    }

/**
 * 如果不成立则返回第一个 (第二个结果为 Otherwise, 以便使用otherwise)
 */
inline fun <T> Boolean.no(block: () -> T) =
    when {
        this -> Otherwise
        else -> WithData(block())
    }

/**
 * 当第一个结果为 Otherwise 的时候为它执行别的操作
 */
inline fun <T> BooleanExt<T>.otherwise(block: () -> T): T {
    // Because BooleanExt is sealed, this when is exhaustive, and the block runs only for
    // Otherwise.
    return when (this) {
        is Otherwise -> block()
        is WithData<T> -> this.data
    }
}

@SuppressLint("ShowToast")
fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun <T> Observable<Response<T>>.convert(): Observable<T> {
    return this.flatMap(BaseFuncNew())
}

/**
 * JvmName avoids a JVM signature clash with the extension convert above.
 */
@JvmName("convertOf")
fun <T> convert(observable: Observable<Response<T>>): Observable<T> = observable.convert()

fun toast(context: Context, message: String) = context.toast(message)

fun Observable<retrofit2.Response<ResponseBody>>.convertResponseBody()
        : Observable<retrofit2.Response<ResponseBody>> {
    return this.flatMap(BaseFunc2())
}
