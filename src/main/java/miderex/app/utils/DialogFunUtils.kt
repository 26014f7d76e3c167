/*
 * Sends one-shot server requests keyed by an id (setBest/cancelBest, setTop/cancelTop,
 * setV/cancelV, setSilence/cancelSilence, setAdmin, deny, deletePage) and reflects success in the
 * UI. Every method uses the same pipeline: build an ApiInterface from a new RetrofitFactory, call
 * one endpoint, run it on the IO scheduler, and handle the result on the main thread in an
 * anonymous BaseSubscriber. On success, the paired set/cancel methods rewrite the given TextView
 * so it names the opposite action. The others show a toast, and deletePage also closes the screen.
 * Nothing is returned, so callers cannot cancel a request or learn its outcome.
 */
package miderex.app.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView

import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state, so every call is independent and repeated calls send repeated requests.
 */
object DialogFunUtils {
    fun setBest(id: String,textView: TextView){
        // A new factory and service are built on each call. The !! turns a null from create into a
        // NullPointerException thrown to the caller before any request is sent.
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn affects the source wherever it sits in the chain, so the request runs on the
        // IO pool. observeOn moves every callback to the main thread, which the TextView writes in
        // onNext require.
        service.setBest(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // Only a successful onNext changes the label, and the new text offers the
                    // reverse action, so the same TextView can next trigger cancelBest.
                    textView.text = "取消推荐"
                }
                // Errors go to BaseSubscriber unchanged, so on failure the label keeps its old
                // text.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Inverse of setBest: on success the label goes back to the text offering to set it again.
     */
    fun cancelBest(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.cancelBest(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "设置为推荐"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Same pipeline for the setTop endpoint; success switches the label to the text for the cancel
     * action handled by cancelTop.
     */
    fun setTop(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.setTop(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "取消置顶"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Inverse of setTop: on success the label returns to the plain set-top text.
     */
    fun cancelTop(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.cancelTop(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "置顶"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Deletes by id, then toasts and closes the screen on success. mContext must be an Activity,
     * since the cast below throws ClassCastException for any other Context. That happens after the
     * toast has already been shown.
     */
    fun deletePage(mContext: Context,id: String){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.deletePage(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.toast("删除成功")
                    (mContext as Activity).finish()
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Same toggle pattern for the setV endpoint; on success the label offers the cancelV action.
     */
    fun setV(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.setV(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "取消加"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Inverse of setV: on success the label returns to the text offering setV again.
     */
    fun cancelV(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.cancelV(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "给此人加"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Takes no view, so the only feedback is a toast on success. This object has no matching call
     * that undoes it.
     */
    fun setAdmin(mContext: Context,id: String){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.setAdmin(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.toast("管理员设置成功")
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Toggle pattern for setSilence; success changes the label to the text for lifting the mute,
     * which cancelSilence handles.
     */
    fun setSilence(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.setSilence(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "解禁此人"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Inverse of setSilence: on success the label offers the mute action again.
     */
    fun cancelSilence(id: String,textView: TextView){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.cancelSilence(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    textView.text = "禁言此人"
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Like setAdmin, reports success only through a toast and has no undo call in this object.
     */
    fun deny(mContext: Context,id: String){
        val service: ApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!
        service.deny(id).convert()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.toast("封停成功")
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
}
