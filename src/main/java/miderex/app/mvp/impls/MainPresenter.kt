/*
 * Asks the server for version information and passes it to MainActivity.updateVersion. The request
 * runs on an IO thread and the callback runs on the main thread.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.VersionBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter : BasePresenter<MainActivity>(){

    fun checkUpdate(mContext: MainActivity){
        var api = RetrofitFactory().create(ApiInterface::class.java)
        api!!.checkUpdate().convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :BaseSubscriber<BaseResp<VersionBean>>(){
                    override fun onNext(t: BaseResp<VersionBean>) {
                        super.onNext(t)
                        // The code field is not checked, so updateVersion gets whatever data any
                        // response carries, including failed ones.
                        mContext.updateVersion(t.data)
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
