/*
 * Loads paged posts of one postType for MainFragment and hands them back with a type tag. The
 * refresh layout to finish is not in MainFragment's own view but in the child at
 * mStack[currentPage]. Loading starts on the first response and ends in onComplete.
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
import miderex.app.ui.fragment.MainFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainFragmentPresenter : BasePresenter<MainFragment>() {

    /**
     * page and postType go into the request. type is returned unchanged with the data to
     * returnData. currentPage picks the mStack entry whose view holds the refresh layout.
     */
    fun pageData(mContext: MainFragment, page: Int, postType: String, type: String, currentPage: Int) {

        val api = RetrofitFactory().create(ApiInterface::class.java)

        api!!.pageData(page, postType).convert()
                .observeOn(AndroidSchedulers.mainThread()) // 最后接收到数据在主线程接受结果
                .subscribeOn(Schedulers.io()) //网络请求开辟子线程
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables) {
                    override fun onNext(t: BaseResp<PageBean>) {
                        // showLoading runs only after a response arrives, right before the data is
                        // handled.
                        mContext.showLoading()
                        super.onNext(t)
                        // Code 1 passes the data to returnData. Any other code toasts the server's
                        // msg.
                        if (t.code == 1)
                            mContext.returnData(t.data, type)
                        else
                            Toast.makeText(mContext.activity,t.msg,Toast.LENGTH_SHORT).show()
                        // mStack is read when the callback runs, not when the request starts, so
                        // whatever entry sits at currentPage at that moment is the one finished.
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                        // Both finish calls run here and again in onNext, ending either gesture on
                        // that page.
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                        mContext.mStack[currentPage].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()

                    }
                })

    }
    fun commentReplay(mContext: MainFragment,content:String,qid:String){

    }

}
