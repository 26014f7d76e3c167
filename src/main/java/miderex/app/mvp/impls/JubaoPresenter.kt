/*
 * Loads one page of messages for JubaoFragment and passes the data to its resultData. Whatever the
 * outcome, it then stops the fragment's pull-to-refresh and load-more indicators. The subscriber
 * is given the presenter's disposables, and the network call runs on an IO thread with callbacks
 * on the main thread.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.MessageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.JubaoFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class JubaoPresenter: BasePresenter<JubaoFragment> (){
  fun jubaoList(mContext:JubaoFragment,page:Int){
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    // The second argument is fixed at 4, and page is passed through unchanged.
    api.myMessage(page,4).convert()
      .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<MessageBean>>(disposables){
        override fun onNext(t: BaseResp<MessageBean>) {
          super.onNext(t)
          mContext.resultData(t.data)
          // Both indicators are stopped because one callback serves refresh and load-more alike.
          // The ?. calls do nothing once the fragment's view is gone.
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
}
