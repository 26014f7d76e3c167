/*
 * Fetches the tag list for CigarScoreActivity and submits a grade with tags for one id. Both calls
 * create their own API instance, run the request on the IO scheduler and deliver results to the
 * activity on the main thread.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.TagsBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarScoreActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CigarScorePresenter : BasePresenter<CigarScoreActivity>() {
    /**
     * This is the same request as CigarInfoPresenter.getTags, but results go to
     * CigarScoreActivity.resultTag. Failures are left to BaseSubscriber, with no callback to the
     * screen.
     */
    fun getTags(mContext: CigarScoreActivity){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.tagList()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<TagsBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<TagsBean>>) {
                        super.onNext(t)
                        mContext.resultTag(t.data)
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
     * grade, id and tags are passed through unchanged as strings, in the same order as the API
     * call.
     */
    fun cigarJudge(mContext: CigarScoreActivity,grade:String,id:String,tags:String){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.cigarJudge(grade, id, tags)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<Any>>() {
                    override fun onNext(t: BaseResp<Any>) {
                        super.onNext(t)
                        // Only the server's msg is forwarded; the data field is typed Any and is
                        // not read.
                        mContext.judgeResult(t.msg)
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
