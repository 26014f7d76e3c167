/*
 * Network calls behind the user profile screen: one fetches the user's trade entries for
 * UserInfoActivity, the other submits edited profile fields and copies them into BasePreference
 * when the server reports success. Each call builds an ApiInterface from a new RetrofitFactory. It
 * runs the request on the RxJava IO scheduler and delivers the result on the Android main thread
 * through a BaseSubscriber whose handlers call their superclass first.
 */
package miderex.app.mvp.impls

import android.content.Context

import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.TradeBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.UserInfoActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter : BasePresenter<UserInfoActivity>(){
    fun myTrade(mContext : Context){
        // The Context is cast to UserInfoActivity only when a response arrives, so callers must
        // pass that activity or onNext throws ClassCastException.
        RetrofitFactory().create(ApiInterface::class.java)!!
                .myTrade()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<TradeBean>>>(){
                    override fun onNext(t: BaseResp<ArrayList<TradeBean>>) {
                        super.onNext(t)
                        (mContext as UserInfoActivity).tradeResult(t.data)
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    fun changeUserInfo(mContext : UserInfoActivity, nickName : String, head : String, sex : String,
                       age : String, tradeId : String, address : String, phone : String){
        // The user id comes from BasePreference.uid rather than from a parameter, so a uid must
        // already be stored before this is called.
        RetrofitFactory().create(ApiInterface::class.java)!!
                .changeUserInfo(BasePreference.uid, nickName, head, sex, tradeId, age, address, phone)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(){
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        // The server message is shown for every response, whether or not the
                        // update succeeded.
                        mContext.toast(t.msg)
                        // Only code 1 updates the cached profile, so for example a response with
                        // code 0 leaves BasePreference as it was.
                        if (t.code == 1){
                            BasePreference.sex = sex
                            BasePreference.nickName = nickName
                            BasePreference.imgUrl = head
                            BasePreference.age = age
                            BasePreference.trade_id = tradeId
                            BasePreference.phone = phone
                            BasePreference.address = address
                        }
                        // The activity closes after any response, including a rejected update; it
                        // stays open only if the request errors.
                        mContext.finish()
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
