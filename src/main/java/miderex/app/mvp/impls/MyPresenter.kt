/*
 * Runs the user-screen network calls and hands each result to the fragment passed in. Each method
 * builds a fresh ApiInterface from RetrofitFactory, calls one endpoint and runs the request on the
 * io scheduler. It delivers callbacks on the Android main thread, so the fragment callbacks can
 * touch views. Every subscriber shares the presenter's disposables container.
 */
package miderex.app.mvp.impls

import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.UserInfoBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MyFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyPresenter : BasePresenter<MyFragment>() {

    //获取用户信息
    fun userInfo(mContext: MyFragment) {
        // The uid is read from BasePreference at call time, so the request uses whatever id is
        // stored when userInfo runs.
        RetrofitFactory().create(ApiInterface::class.java)!!
            .userInfo(BasePreference.uid)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<UserInfoBean>>(disposables) {
                override fun onNext(t: BaseResp<UserInfoBean>) {
                    super.onNext(t)
                    // The whole response, wrapper included, is passed on, so the fragment reads
                    // both status and payload.
                    mContext.getUserInfoData(t)
                }

                // Failure only reaches the base class, so the fragment gets no callback and must
                // not wait for one.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    fun isCheck(mContext: MyFragment) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .isCheck()
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String?>>(disposables) {
                override fun onNext(t: BaseResp<String?>) {
                    super.onNext(t)
                    // Unlike the other methods, this one passes the response's msg field rather
                    // than data, and msg may be null.
                    mContext.isCheckResult(t.msg)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    //检测消息
    fun msgCount(mContext: MyFragment) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .msgCount()
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String?>>(disposables) {
                override fun onNext(t: BaseResp<String?>) {
                    super.onNext(t)
                    // data is asserted non-null with !!, so a response without data throws here
                    // instead of reaching msgResult.
                    mContext.msgResult(t.data!!)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }


    fun check(mContext: MyFragment) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .check()
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String?>>(disposables) {
                override fun onNext(t: BaseResp<String?>) {
                    super.onNext(t)
                    // Same non-null assertion on data as msgCount; checkResult only ever receives
                    // a non-null value.
                    mContext.checkResult(t.data!!)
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
