/*
 * Sends network requests for a picture details screen and hands each result back to the
 * PicDetailsActivity passed in. Every method follows one pattern: it creates an ApiInterface from
 * a new RetrofitFactory, calls one endpoint, passes the result through convert(), runs the request
 * on the io scheduler and delivers the result on the Android main thread. Each method then
 * forwards either the response's data or its msg to one activity method. The methods here keep no
 * state of their own, so they can be called in any order and can overlap. Only contentDetails does
 * its own work on failure; the others leave errors to BaseSubscriber.
 */
package miderex.app.mvp.impls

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
import miderex.app.ui.activity.PicDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each method takes the activity to update as a parameter rather than reading it from the base
 * class, so the caller must pass the activity instance that should receive the result.
 */
class PicDetailsPresenter  : BasePresenter<PicDetailsActivity>(){
    fun contentDetails(mContext: PicDetailsActivity, id: String) {
        // The !! throws a NullPointerException if create returns null, and the method stops before
        // any request is sent.
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn moves the request onto an io thread wherever it appears in the chain.
        // observeOn moves the onNext, onError and onComplete callbacks to the main thread so the
        // activity can update its views.
        apis.contentDetails(id).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ContentBean>>() {
                override fun onNext(t: BaseResp<ContentBean>) {
                    super.onNext(t)
                    // The loading indicator is shown only once a response has arrived, just before
                    // the data is handed over. onComplete or onError hides it again.
                    mContext.showLoading()

                    mContext.resultData(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.hideLoading()
                    // Every failure, whatever its cause, shows the same fixed toast text.
                    // hideLoading runs first, so an indicator that is already showing is cleared.
                    mContext.toast("已删除")
                }

                override fun onComplete() {
                    mContext.hideLoading()
                    super.onComplete()
                }
            })
    }

    fun denounceList(mContext: PicDetailsActivity) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.denounceList().convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                    super.onNext(t)
                    // The list in data goes straight to initDialog. If the request fails, this
                    // subscriber never calls initDialog.
                    mContext.initDialog(t.data)
                }

                override fun onError(e: Throwable) {
                    // This override only calls super, so BaseSubscriber handles the failure and
                    // the activity is not told about it.
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    fun attainUser(mContext: PicDetailsActivity, aid: String) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.attainUser(aid).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // Only the response's msg text is forwarded here; data is ignored.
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

    fun likePage(mContext: PicDetailsActivity, id: String) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.likePage(id).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // As with attainUser, only msg reaches the activity, through likeResult.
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

    fun collectPage(mContext: PicDetailsActivity, id: String) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.collectPage(id).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // The reply's msg goes to collectResult; data is not read.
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

    fun advBottom(mContext: PicDetailsActivity) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.advBottom().convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<AdvBean>>() {
                override fun onNext(t: BaseResp<AdvBean>) {
                    super.onNext(t)

                    // data is passed to adv unchecked, so a null data value reaches the activity
                    // as null.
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

    fun recommendData(mContext: PicDetailsActivity) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        // The two arguments are fixed literals, so every call sends the same request. hotData uses
        // the same pair.
        apis.recommendData("1", "3").convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)

                    // Only data from the PageBean response reaches recommend; msg is not used.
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

    fun hotData(mContext: PicDetailsActivity) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.hotData("1", "3").convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)

                    // hot receives data with no check, just as recommend does.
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

    fun ban(mContext: PicDetailsActivity, userId: String) {
        val apis = RetrofitFactory().create(ApiInterface::class.java)!!
        apis.ban(userId).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // The server's msg is shown as a toast directly, with no callback to the
                    // activity.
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
}
