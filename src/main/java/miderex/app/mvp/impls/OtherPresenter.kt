/*
 * Loads another user's profile and the list of report reasons, and requests a mute on a user, for
 * OtherActivity. Each call builds a new Retrofit service, subscribes on the io scheduler and
 * observes on the main thread. It then passes the response data back to the activity or shows the
 * server's msg as a toast. The error and completion overrides only delegate to BaseSubscriber, so
 * any failure handling comes from there.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.UserInfoBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.OtherActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class OtherPresenter : BasePresenter<OtherActivity>() {

    /**
     * 获取别人的个人资料
     */
    fun userInfo(mContext: Context, uid: String) {
        // The !! makes a null service from create throw NullPointerException before any request is
        // made.
        RetrofitFactory().create(ApiInterface::class.java)!!
                .otherInfo(uid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UserInfoBean>>() {
                    override fun onNext(t: BaseResp<UserInfoBean>) {
                        super.onNext(t)
                        (mContext as OtherActivity).userResult(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     *获取举报列表
     */
    fun denounceList(mContext: Context) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .denounceList()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                    // The report list is passed whole to initDialog, and the same OtherActivity
                    // cast applies here.
                    override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                        super.onNext(t)
                        (mContext as OtherActivity).initDialog(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     *申请禁言
     */
    fun ban(mContext: Context, userId: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .ban(userId)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)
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
