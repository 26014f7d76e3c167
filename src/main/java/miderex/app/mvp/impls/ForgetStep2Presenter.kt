/*
 * Sends a password change for a phone number with a verification code, and hands the server's
 * status code and message back to ForgetStep2Activity. The request runs on an IO thread and its
 * result arrives on the main thread.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.ForgetStep2Activity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgetStep2Presenter :BasePresenter<ForgetStep2Activity>(){

  fun changePwd(mContext: Context,phone:String,pwd:String,code:String){
    // A new Retrofit service is created on each call, and the !! throws if create returns null.
    // mContext must be a ForgetStep2Activity, or the cast in onNext throws.
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    api.changePwd(phone,pwd,code)
      .convert()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<String>>(){
        override fun onNext(t: BaseResp<String>) {
          super.onNext(t)
          (mContext as ForgetStep2Activity).changeResult(t.code,t.msg)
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
