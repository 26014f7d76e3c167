/*
 * Backs MessageFragment with four requests: a paged message list filtered by type, the block list,
 * lifting a ban on one user, and marking messages of a type as read. Each builds an ApiInterface,
 * runs on io and reports to the fragment on the main thread through its own callback: dataResult,
 * blackList, unBanResult or readResult. Every subscriber here is given the inherited disposables,
 * which the subscribers in MorePresenter are not. The refresh indicators are reached through the
 * fragment's view, which may be null.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.BlackBean
import miderex.app.data.bean.MessageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MessageFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class MyMessagePresenter : BasePresenter<MessageFragment>(){

    /**
     * page and type go to myMessage as Ints, and the returned MessageBean goes to dataResult
     * unchanged.
     */
    fun myData(mContext : MessageFragment,page: Int,type: Int){

        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        api.myMessage(page,type).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<MessageBean>>(disposables){
                // Indicators are not stopped here; that is left to onComplete and onError, which
                // follow the emission.
                override fun onNext(t: BaseResp<MessageBean>) {
                    super.onNext(t)
                    mContext.dataResult(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Fragment.view is null before the view is created and after it is destroyed;
                    // the safe calls then skip the indicator update instead of throwing, and a
                    // missing mRefresh view is skipped the same way.
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                }
            })
    }

    /**
     * Loads the whole block list in one request with no paging and passes it to the fragment's
     * blackList; it stops the same mRefresh indicators as myData on completion or error.
     */
    fun blackList(mContext: MessageFragment){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        api.blackList().convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BlackBean>>>(disposables) {
                override fun onNext(t: BaseResp<ArrayList<BlackBean>>) {
                    super.onNext(t)
                    mContext.blackList(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                }
            })
    }

    /**
     * Asks the server to lift the ban on userId; only the response message t.msg reaches the
     * fragment, and a failure produces no callback to it.
     */
    fun unBan(mContext: MessageFragment,userId: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.unBan(userId).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables){
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.unBanResult(t.msg)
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
     * Marks messages of the given type as read; readResult gets no arguments, only the signal that
     * a response arrived, and errors are not reported to the fragment.
     */
    fun readMessage(mContext: MessageFragment,type: Int){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!


        api.msgRead(type).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables){
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.readResult()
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
