/*
 * Fetches content-detail data from the server and passes each result to a ContentDetailsActivity.
 * It also checks the running task's top activity. Every request method follows the same path: it
 * builds an ApiInterface through RetrofitFactory, passes the call through convert(), runs it on
 * the io scheduler, and delivers it to an anonymous BaseSubscriber on the Android main thread,
 * which calls the matching activity method. The presenter keeps no state of its own, and the
 * activity is passed into each call, so the methods can be called in any order. Only
 * contentDetails touches the loading indicator.
 */
package miderex.app.mvp.impls

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.util.Log

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.ContentDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContentDetailsPresenter : BasePresenter<ContentDetailsActivity>() {


    /**
     * Loads one content item by id. On success the activity shows loading and then renders t.data,
     * and onComplete hides loading again. On failure onError logs the message, shows a fixed toast
     * and hides loading, so either outcome ends with the indicator hidden.
     */
    fun contentDetails(mContext: ContentDetailsActivity, id: String) {
        // A new API instance is created on every call, and the !! throws NullPointerException
        // before any request is made if create returns null.
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain, while
        // observeOn moves every callback below it to the main thread, so the activity's view
        // methods are invoked on the UI thread.
        api.contentDetails(id).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ContentBean>>() {
                    override fun onNext(t: BaseResp<ContentBean>) {
                        // The base subscriber's onNext runs before the view is updated; every
                        // callback in this file keeps that order.
                        super.onNext(t)
                        mContext.showLoading()
                        mContext.showContent(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        Log.e("ContentDetails", "" + e.message)
                        // This toast is shown for any failure, not only for a missing item.
                        mContext.toast("已删除")
                        mContext.hideLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()

                        mContext.hideLoading()
                    }
                })
    }


    /**
     * Fetches the report option list and passes t.data to initDialog; on failure only the base
     * onError runs, so the dialog is never built.
     */
    fun denounceList(mContext: ContentDetailsActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.denounceList().convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                        super.onNext(t)
                        mContext.initDialog(t.data)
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
     * Sends aid and reports only the response's msg to attainResult; t.data is ignored.
     */
    fun attainUser(mContext: ContentDetailsActivity, aid: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.attainUser(aid).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.attainResult(t.msg)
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
     * Same flow as attainUser: the id goes out and msg comes back to likeResult.
     */
    fun likePage(mContext: ContentDetailsActivity, id: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.likePage(id).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.likeResult(t.msg)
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
     * Same flow as likePage, with the msg delivered to collectResult.
     */
    fun collectPage(mContext: ContentDetailsActivity, id: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.collectPage(id).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.collectResult(t.msg)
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
     * Requests advBottom data and hands t.data to adv; if the request fails, adv is never called.
     */
    fun advBottom(mContext: ContentDetailsActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.advBottom().convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<AdvBean>>() {
                    override fun onNext(t: BaseResp<AdvBean>) {
                        super.onNext(t)
                        mContext.adv(t.data)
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
     * Hands t.data to recommend; errors reach only the base subscriber.
     */
    fun recommendData(mContext: ContentDetailsActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // Both arguments are fixed, so every call sends the same request; hotData passes the same
        // pair.
        api.recommendData("1","3").convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        mContext.recommend(t.data)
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
     * Mirrors recommendData, but with the hotData endpoint and the hot callback.
     */
    fun hotData(mContext: ContentDetailsActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.hotData("1","3").convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        mContext.hot(t.data)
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
     * Sends userId and shows the server's msg as a toast; no other activity state changes.
     */
    fun ban(mContext: ContentDetailsActivity, userId: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.ban(userId).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)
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
     * 顶层 Activity 是否为本应用中的腾讯 AssistActivity
     */
    fun isNeedRestart(context: Context): Boolean {

        // getRunningTasks(1) returns at most the single most recent task; on newer Android levels
        // the call is deprecated and may list only this app's own tasks.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取Task信息
        val task = activityManager.getRunningTasks(1)
        var componentInfo: ComponentName? = null
        // An empty task list skips the check and yields false.
        if (task.isNotEmpty()) {
            componentInfo = task[0].topActivity
            // topActivity is asserted non-null, so a task without one throws. The result is true
            // only when the package equals this app's package and the class name matches that
            // exact string.
            if (componentInfo!!.packageName == context.packageName && componentInfo.className == "com.tencent.connect.common.AssistActivity") {
                return true
            }
        }
        return false
    }
}
