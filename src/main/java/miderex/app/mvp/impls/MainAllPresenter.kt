/*
 * Loads the data behind MainAllFragment: a paged list, one content item's details, and a like
 * toggle. Each method builds an API client, runs the request on an IO thread and delivers results
 * on the main thread to a subscriber that calls back into the fragment passed in. Every subscriber
 * here receives the presenter's disposables. The fragment is used directly inside the callbacks,
 * so it must still be attached when they arrive.
 */
package miderex.app.mvp.impls

import android.widget.Toast
import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MainAllFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainAllPresenter : BasePresenter<MainAllFragment>() {

    /**
     * Success is signalled by code 1, whose data goes to dataResult. Any other code shows the
     * server's msg as a toast instead.
     */
    fun pageData(mContext: MainAllFragment, page: Int) {

        // A new RetrofitFactory is built on each call, and !! throws a NullPointerException if
        // create returns null.
        val api = RetrofitFactory().create(ApiInterface::class.java)

        api!!.pageDataAll(page).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables) {
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        if (t.code == 1)
                            mContext.dataResult(t.data)
                        else
                            Toast.makeText(mContext.activity,t.msg,Toast.LENGTH_SHORT).show()

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The refresh layout is looked up by id under the fragment's view on every
                        // callback, and the safe calls skip it once the view is gone. Both finish
                        // calls run because this method cannot tell whether a pull or a load-more
                        // started the request.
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
    fun contentDetails(mContext: MainAllFragment,id:String){
        val api =  RetrofitFactory().create(ApiInterface::class.java)
        api!!.contentDetails(id).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<ContentBean>>(disposables) {
                    override fun onNext(t: BaseResp<ContentBean>) {
                        super.onNext(t)
                        // The data goes to showPic without checking code.
                        mContext.showPic(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Every failure, network errors included, shows the same fixed message
                        // rather than the error text.
                        Toast.makeText(mContext.activity,"已删除", Toast.LENGTH_SHORT).show()

                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
    /**
     * isLike is the state before the tap, and the fragment receives its inverse: 0 gives
     * likeResult(1, position), 1 gives 0, and any other value also gives 0.
     */
    fun likePage(mContext: MainAllFragment,id:String,isLike:Int,position: Int){
        val api = RetrofitFactory().create(ApiInterface::class.java)
        api!!.likePage(id).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        // The toast and the toggle run whatever code the response carries.
                        Toast.makeText(mContext.activity,t.msg, Toast.LENGTH_SHORT).show()
                        mContext.likeResult(if (isLike==0)1 else 0,position)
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
