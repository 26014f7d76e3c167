/*
 * Loads paged picture data and toggles likes for MainPicFragment. Requests run on an IO thread and
 * results arrive on the main thread, passing through subscribers that call the fragment's loading,
 * result and refresh-layout methods. Success data goes to dataResult, while failures and
 * completion end the pull-to-refresh and load-more states.
 */
package miderex.app.mvp.impls

import android.widget.Toast
import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MainPicFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainFragmentPicPresenter : BasePresenter<MainPicFragment>() {

    fun picData(mContext: MainPicFragment, page: Int) {

        val api = RetrofitFactory().create(ApiInterface::class.java)

        api!!.pageDataPic(page).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables) {
                    override fun onNext(t: BaseResp<PageBean>) {
                        // showLoading runs only once a response arrives, not when the request
                        // starts, and hideLoading follows in onComplete.
                        mContext.showLoading()
                        super.onNext(t)
                        // Code 1 means success and its data goes to dataResult. Any other code
                        // shows the server's msg as a toast.
                        if (t.code == 1)
                            mContext.dataResult(t.data)
                        else
                            Toast.makeText(mContext.activity,t.msg,Toast.LENGTH_SHORT).show()
                        // The refresh layout is finished here and again in onComplete, so on
                        // success each finish call runs twice. The safe calls skip it if the
                        // fragment's view is gone.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()


                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Both finish calls run because a failed request may have come from either
                        // a pull or a load-more.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()

                    }
                })

    }


    /**
     * Sends the like request; the fragment receives the flipped state, so 0 becomes 1 and any
     * other value becomes 0. The toast shows msg whatever the code.
     */
    fun likePage(mContext: MainPicFragment,id:String,isLike:Int,position: Int){
        val api = RetrofitFactory().create(ApiInterface::class.java)
        api!!.likePage(id).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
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
