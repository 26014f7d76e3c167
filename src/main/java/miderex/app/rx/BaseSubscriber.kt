/*
 * Base RxJava Observer for requests. On subscribe it can register the Disposable with an owner's
 * CompositeDisposable, logs the start and checks the network. onNext and onComplete only log, so
 * subclasses override them for real work. onError shows the server message only for BaseException.
 */
package miderex.app.rx

import miderex.app.application.BaseApplication
import miderex.app.ext.toast
import miderex.app.utils.LoggerUtils
import miderex.app.utils.NetWorkUtils

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseSubscriber<T>(var compositeDisposable: CompositeDisposable? = null) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        if (compositeDisposable != null) {
            // Adding the Disposable lets the owner cancel every pending request at once by
            // clearing the composite.
            compositeDisposable?.add(d)
        }
        LoggerUtils.loggerI("BaseSubscriber onStart 请求开始之前")
        NetWorkUtils.isNetWorkAvailable(BaseApplication.instance)
    }

    override fun onNext(t: T) {
        LoggerUtils.loggerI("BaseSubscriber onNext")
    }

    override fun onComplete() {
        LoggerUtils.loggerI("BaseSubscriber onCompleted")
    }

    override fun onError(e: Throwable) {
        LoggerUtils.loggerI("BaseSubscriber onError")
        // Throwables other than BaseException, such as I/O errors, are only logged here and show
        // no toast.
        when (e) {
            is BaseException -> {
                //处理器特殊情况
                if (e.baseResp.code != 1) {
                    // A code of 1 is skipped, so no toast appears. Any other code, such as 0,
                    // shows msg.
                    toast(BaseApplication.instance, e.baseResp.msg)
                }
            }
        }
    }
}
