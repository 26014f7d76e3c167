/*
 * Fetches ActivityPastBean data from the myActivity endpoint and hands it to
 * MyActivityActivity.initData on the main thread, with the request itself run on the io scheduler.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ActivityPastBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.MyActivityActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyActivityPresenter: BasePresenter<MyActivityActivity>() {

    fun myActivity(mContext: MyActivityActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        // No page or other argument is sent, so the whole result arrives in one response.
        api.myActivity().convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ActivityPastBean>>(){
                override fun onNext(t: BaseResp<ActivityPastBean>) {
                    super.onNext(t)
                    mContext.initData(t.data)
                }

                // The activity gets no callback on failure, so initData runs only after a response
                // arrives and the screen keeps whatever it showed before.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }


            })
    }
}
