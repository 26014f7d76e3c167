/*
 * Loads three paged question lists and sends a collect request, each through a Retrofit API built
 * fresh per call. The request runs on the io scheduler and the callbacks run on the Android main
 * thread. Each list method owns a fixed slot in the fragment's mStack: allQuestion uses 0,
 * myQuestion uses 1 and attainQuestion uses 2. That slot's view holds the SmartRefreshLayout whose
 * spinners get stopped. A response with code 1 hands its data to the matching fragment result
 * method, any other code shows its msg as a short toast, and every subscriber is registered with
 * the presenter's disposables.
 */
package miderex.app.mvp.impls

import android.view.View
import android.widget.Toast
import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.QuestionBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.MainQuestFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuestionFragmentPresenter : BasePresenter<MainQuestFragment>() {

    fun allQuestion(mContext: MainQuestFragment, page: Int) {
        // A new factory and API proxy are made on every call; the !! throws NullPointerException
        // if create returns null.
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn affects the source wherever it sits in the chain, so the request still runs
        // on io although observeOn is written first. observeOn moves onNext, onError and
        // onComplete to the main thread, which the Toast and view lookups require.
        mApi.questionList(page).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables) {
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        // Only code 1 counts as success; t.data is handed on here without a null
                        // check.
                        if (t.code == 1) {
                            mContext.allResult(t.data)
                        } else {
                            Toast.makeText(mContext.activity, t.msg, Toast.LENGTH_SHORT).show()
                        }
                        // The callback cannot tell whether a refresh or a load-more started the
                        // request, so it stops both. The ?. chain does nothing when slot 0 has no
                        // view yet.
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On failure the spinners are still stopped, but no toast is shown here,
                        // so the list keeps its current contents.
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    // onComplete repeats the same stop calls as onNext and onError, so the layout
                    // is released on every way the stream can end.
                    override fun onComplete() {
                        super.onComplete()
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[0].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }
                })
    }

    fun myQuestion(mContext: MainQuestFragment, page: Int) {
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        mApi.questionMy(page).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(disposables) {
                    override fun onNext(t: BaseResp<PageBean>) {
                        super.onNext(t)
                        if (t.code == 1) {
                            // This list belongs to slot 1 of mStack, so the result and the spinner
                            // stops target slot 1, not slot 0.
                            mContext.myResult(t.data)
                        } else {
                            Toast.makeText(mContext.activity, t.msg, Toast.LENGTH_SHORT).show()
                        }
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[1].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }
                })
    }

    fun attainQuestion(mContext: MainQuestFragment, page: Int) {
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        mApi.questionAttain(page).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<QuestionBean>>(disposables) {
                    override fun onNext(t: BaseResp<QuestionBean>) {
                        super.onNext(t)
                        if (t.code == 1) {
                            mContext.attainResult(t.data)
                        } else {
                            Toast.makeText(mContext.activity, t.msg, Toast.LENGTH_SHORT).show()
                        }
                        // Slot 2 of mStack holds this list's refresh layout.
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.mStack[2].view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }
                })
    }

    /**
     * 收藏
     */
    fun collectPage(mContext: MainQuestFragment, id: String, view: View) {
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        mApi.collectPage(id).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        // There is no code check here: whatever msg the server returns, on success
                        // or failure, goes to collectResult together with the view the caller
                        // passed in.
                        mContext.collectResult(t.msg, view)
                    }

                    // An error does not reach the fragment, so collectResult is not called and the
                    // passed view stays as it was.
                    override fun onError(e: Throwable) {
                        super.onError(e)

                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
}
