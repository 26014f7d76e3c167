/*
 * Fetches three kinds of activity data for MainActivityFragment: the current activity, a page of
 * past activities and a page of entries within one activity. All three methods follow one pattern:
 * a fresh Retrofit service, a request on an IO thread, callbacks on the main thread, and a
 * subscriber registered with the presenter's disposables. Each result goes to a matching fragment
 * callback. Every terminal event stops the fragment's refresh and load-more indicators so the list
 * can be pulled again.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.bean.ActivityPastBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MainActivityFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainActivityFragmentPresenter:BasePresenter<MainActivityFragment>() {
  /**
   * The loading indicator is shown when the response arrives rather than before the request, and
   * it is hidden in onComplete.
   */
  fun currentActivityData(mContext:MainActivityFragment){
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    api.activityCurrent().convert()
      .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<ActivityBean>>(disposables){
        override fun onNext(t: BaseResp<ActivityBean>) {
          mContext.showLoading()
          super.onNext(t)
          mContext.currentDataResult(t.data)
          // finishLoadmore and finishRefresh are both called because the same request answers
          // either gesture. The ?. chain skips them if the fragment has no view.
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
          mContext.hideLoading()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
        }

      })
  }

  /**
   * page is sent as an Int here, while activityPageData converts its numbers to strings.
   */
  fun pastActivityData(mContext: MainActivityFragment, page: Int){
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    api.activityPast(page).convert()
      .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<ActivityPastBean>>(disposables){
        override fun onNext(t: BaseResp<ActivityPastBean>) {
          mContext.showLoading()
          super.onNext(t)
          mContext.pastDataResult(t.data)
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
          mContext.hideLoading()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
        }

      })
  }

  /**
   * activity_id selects the activity. page and order_type are turned into strings before the call,
   * so page 3 with order_type 1 goes out as "3" and "1".
   */
  fun activityPageData(mContext: MainActivityFragment,activity_id:String,page:Int,order_type:Int){
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    api.activityPage(activity_id,page.toString(),order_type.toString()).convert()
      .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<ActivityPageBean>>(disposables){
        override fun onNext(t: BaseResp<ActivityPageBean>) {
          mContext.showLoading()
          super.onNext(t)
          // t.data is passed to the fragment as received, with no check here.
          mContext.activityPageDataResult(t.data)
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
        }

        override fun onError(e: Throwable) {
          super.onError(e)
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
        }

        // onComplete follows onNext for a successful reply, so the indicators are stopped a second
        // time here. The onError path stops them once.
        override fun onComplete() {
          super.onComplete()
          mContext.hideLoading()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
          mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
        }

      })
  }
}
