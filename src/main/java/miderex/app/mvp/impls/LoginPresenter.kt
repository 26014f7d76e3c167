/*
 * Runs two login requests, one by phone and password and one by a stored WeChat identity, and
 * returns each UserBean response to LoginActivity. Each builds its own Retrofit service, makes the
 * call on an IO thread and handles the reply on the main thread.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.UserBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.LoginActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginPresenter :BasePresenter<LoginActivity>(){

  /**
   * mContext must be a LoginActivity, or the cast in onNext throws. A failed request shows a fixed
   * failure toast instead of calling back into the activity.
   */
  fun Login(mContext: Context,mobile:String,pwd:String){
       val api=RetrofitFactory().create(ApiInterface::class.java)!!
      api.login(mobile,pwd,"")
        .convert()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object :BaseSubscriber<BaseResp<UserBean>>(){
          override fun onNext(t: BaseResp<UserBean>) {
            super.onNext(t)
            (mContext as LoginActivity).loginResult(t)
          }

          override fun onError(e: Throwable) {
            super.onError(e)
            mContext.toast("登录失败，请重新尝试")
          }

          override fun onComplete() {
            super.onComplete()
          }
        })
  }
  /**
   * Reads the WeChat openId, nickname and avatar from BasePreference when called, so they must be
   * stored first. Errors here get no handling beyond what the base subscriber does.
   */
  fun WechatLogin(mContext: Context){
    val api=RetrofitFactory().create(ApiInterface::class.java)!!
    api.weChatlogin(BasePreference.wechatOpenId,BasePreference.wechatNickName,BasePreference.wechatAvatar)
      .convert()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(object :BaseSubscriber<BaseResp<UserBean>>(){
        override fun onNext(t: BaseResp<UserBean>) {
          super.onNext(t)
          (mContext as LoginActivity).wechatResult(t)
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
