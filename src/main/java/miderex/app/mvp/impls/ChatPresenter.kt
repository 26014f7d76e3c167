/*
 * Loads the private message list and sends private replies for ChatFragment. Both requests run on
 * the IO scheduler with callbacks on the main thread. Their subscribers are given the presenter's
 * disposables, which cancelAllRequest clears. List results go to the fragment's resultData and end
 * the mRefresh layout's refresh and load-more, and a successful send shows a short toast.
 */
package miderex.app.mvp.impls

import android.widget.Toast

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.MessageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.ChatFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChatPresenter : BasePresenter<ChatFragment>() {

    /**
     * page is passed on as a string unchanged; the loading indicator is hidden after the base
     * onNext has run.
     */
    fun privateList(mContext: ChatFragment, page: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        convert(api.privateList(page))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<MessageBean>>(disposables) {

                    override fun onNext(t: BaseResp<MessageBean>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.resultData(t.data)
                        // mContext.view is the fragment's root view, not the presenter's view
                        // field; it is null once the fragment's view is destroyed, and the safe
                        // calls then skip the finish calls.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    }

                })

    }

    /**
     * Sends content to the member id; only success is reported to the user, while errors go only
     * to the base onError.
     */
    fun sendPrivate(mContext: ChatFragment, merberId: String, content: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        convert(api.sendPrivate(merberId,content))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables){
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        Toast.makeText(mContext.activity,"回复成功",Toast.LENGTH_SHORT).show()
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
