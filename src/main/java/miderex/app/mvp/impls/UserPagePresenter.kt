/*
 * Fetches three kinds of content for a user page, all keyed by the same view_id: posts, pictures
 * and questions. Each request runs on the IO scheduler, returns to the main thread and hands its
 * data to a matching UserPageFragment callback. Every subscriber receives the presenter's
 * disposables, so all three requests share the subscription container inherited from
 * BasePresenter. The three calls are independent and may be issued in any order.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.UserPageFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserPagePresenter : BasePresenter<UserPageFragment>(){
    /**
     * The response type is declared loosely as BaseResp<Any>, and the PageBean type is checked
     * only inside onNext.
     */
    fun postData(mContext : UserPageFragment, view_id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .userPost(view_id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<Any>>(disposables){
                    override fun onNext(t: BaseResp<Any>) {
                        super.onNext(t)
                        // When data is of another type, the cast throws ClassCastException. When
                        // data is null, the cast to a non-null type also throws. In both cases the
                        // exception is caught and postResult is never called.
                        try {
                            mContext.postResult(t.data as PageBean)
                        }catch (e : Exception){
                            // data that is not a PageBean is ignored
                        }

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
     * Unlike postData, the response is typed as PageBean up front, so the data reaches picResult
     * without any cast.
     */
    fun picData(mContext : UserPageFragment, view_id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .userShowPic(view_id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables){
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        mContext.picResult(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    fun questData(mContext : UserPageFragment, view_id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .userQuestion(view_id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables){
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        // Same path as picData, but routed to questResult.
                        mContext.questResult(t.data)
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
