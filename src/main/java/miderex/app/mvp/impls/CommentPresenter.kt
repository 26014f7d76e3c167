/*
 * Loads comments, replies, like results, report options, best-answer and delete results from the
 * server for a CommentFragment, and hands each success back to that fragment. Every method takes
 * the same path: it builds an ApiInterface from a new RetrofitFactory, passes the endpoint's
 * observable through convert, runs the request on the IO scheduler, delivers results on the
 * Android main thread, and subscribes with a BaseSubscriber built with the presenter's
 * disposables. The fragment comes in as a parameter on each call rather than from presenter state.
 * Only the success path calls back into the fragment.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.CommentFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Methods fall into three groups: list loaders that end in showComment, like actions that end in
 * commonLikeResult with a row position, and single actions (report list, best answer, delete) that
 * each have their own fragment callback.
 */
class CommentPresenter : BasePresenter<CommentFragment>() {

	/**
	 * 评论-最新评论
	 * @param mContext CommentFragment
	 * @param qid String
	 */
	fun commentNew(mContext: CommentFragment, qid: String) {
		// A fresh factory and service are built on every call. The !! throws a
		// NullPointerException on the caller's thread if create returns null, before any request
		// starts. Inside with, this is the service, so this.commentNew calls the API method and
		// not this presenter method of the same name.
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// convert wraps the raw observable before scheduling. subscribeOn puts the request on
			// the IO pool wherever it sits in the chain. observeOn moves onNext and onComplete to
			// the main thread, so the fragment callback can touch views.
			convert(
					this.commentNew(qid)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						// super.onNext runs before the fragment is called. Only t.data reaches
						// showComment, so the wrapper's other fields are not passed on.
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
						}

						// On failure only BaseSubscriber's own handling runs. The fragment
						// receives no call for this request.
						override fun onError(e: Throwable) {
							super.onError(e)
						}

						override fun onComplete() {
							super.onComplete()
						}
					})
		}
	}

	/**
	 * 评论-热门评论
	 * @param mContext CommentFragment
	 * @param qid String
	 */
	fun commentHot(mContext: CommentFragment, qid: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Same chain as commentNew with a different endpoint. Both deliver to showComment, so
			// the callback alone does not tell the fragment which list arrived.
			convert(
					this.commentHot(qid)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 评吧-烟评论 即 评论问题
	 * @param mContext CommentFragment
	 * @param id String
	 * @param type String
	 */
	fun cigarComment(mContext: CommentFragment, id: String, type: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// id and type go to the API exactly as passed, with no mapping like the one in delete.
			convert(
					this.cigarComment(id, type)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 评吧-烟评论 子评论问题
	 * @param mContext CommentFragment
	 * @param id String
	 * @param type String
	 */
	fun cigarChild(mContext: CommentFragment, id: String, type: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// The API method is childCigar, not cigarChild. The result still lands in showComment.
			convert(
					this.childCigar(id, type)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 回复
	 * @param mContext CommentFragment
	 * @param qid String
	 */
	fun answerList(mContext: CommentFragment, qid: String, type: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// type is sent with qid unchanged, although the doc block above lists only qid.
			convert(
					this.answerList(qid, type)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 子回复
	 * @param mContext CommentFragment
	 * @param id String
	 * @param type String
	 */
	fun answerChild(mContext: CommentFragment, id: String, type: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Calls childAnswer on the service with id and type as given.
			convert(
					this.childAnswer(id, type)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 评论-点赞
	 * @param mContext CommentFragment
	 * @param id String
	 * @param position Int
	 */
	fun commentLike(mContext: CommentFragment, id: String, position: Int) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Only id goes to the server. position stays in the subscriber's closure and comes
			// back with the reply. For example, liking row 3 whose id is "88" calls
			// commentLike("88"), then later commonLikeResult(msg, 3).
			convert(
					this.commentLike(id)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
						override fun onNext(t: BaseResp<String>) {
							super.onNext(t)
							// The server's msg is passed on, not data, so the fragment gets the
							// message text rather than an updated count.
							mContext.commonLikeResult(t.msg, position)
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

	/**
	 * 回复点赞
	 * @param mContext CommentFragment
	 * @param id String
	 * @param position Int
	 */
	fun answerLike(mContext: CommentFragment, id: String, position: Int) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Same shape as commentLike: id to the server, position handed back untouched with
			// t.msg.
			convert(
					this.answerLike(id)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
						override fun onNext(t: BaseResp<String>) {
							super.onNext(t)
							mContext.commonLikeResult(t.msg, position)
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


	/**
	 * 烟评论-点赞
	 * @param mContext CommentFragment
	 * @param id String
	 */
	fun cigarLike(mContext: CommentFragment, id: String, position: Int) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Same like flow against the cigarLike endpoint. The doc block omits position, but it
			// is returned to commonLikeResult all the same.
			convert(
					this.cigarLike(id)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<String>>(disposables) {
						override fun onNext(t: BaseResp<String>) {
							super.onNext(t)
							mContext.commonLikeResult(t.msg, position)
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

	/**
	 * 评论的子回复,传入评论id及type类型
	 * @param mContext CommentFragment
	 * @param id String
	 * @param type String
	 */
	fun childComment(mContext: CommentFragment, id: String, type: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Calls childCommentByType. The result shares showComment with every other list
			// loader.
			convert(
					this.childCommentByType(id, type)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 评论-举报
	 * @param mContext CommentFragment
	 * @param position Int
	 */
	fun denounceList(mContext: CommentFragment, position: Int) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// The request takes no arguments. position is not sent and only travels to initDialog
			// together with the returned list of DenouceBean items.
			convert(
					this.denounceList()
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>(disposables) {
						override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
							super.onNext(t)
							mContext.initDialog(t.data, position)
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

	/**
	 * 回复-最佳回复
	 * @param mContext CommentFragment
	 * @param qid String
	 */
	fun doBest(mContext: CommentFragment, qid: String) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			convert(
					this.doBest(qid)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<*>>(disposables) {
						// BaseResp<*> means the body is never read. Success alone triggers
						// bestResult, which takes no arguments.
						override fun onNext(t: BaseResp<*>) {
							super.onNext(t)
							mContext.bestResult()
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

	/**
	 * 我的文章
	 * @param mContext CommentFragment
	 */
	fun myPost(mContext: CommentFragment) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// commentPost takes no parameters, so the server decides whose posts to return. The
			// result goes through showComment like the comment lists.
			convert(
					this.commentPost()
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 我的相册
	 * @param mContext CommentFragment
	 */
	fun myPic(mContext: CommentFragment) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Calls commentPic. The response is typed as the same AnswerBean wrapper and shown
			// through showComment.
			convert(
					this.commentPic()
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 评论-我的评论
	 * @param mContext CommentFragment
	 */
	fun myAnswer(mContext: CommentFragment) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Calls commentAnswer with no arguments and delivers through showComment.
			convert(
					this.commentAnswer()
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 积分
	 * @param mContext CommentFragment
	 */
	fun myScore(mContext: CommentFragment) {
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			// Calls commentScore. Its result is also typed as AnswerBean and routed to
			// showComment.
			convert(
					this.commentScore()
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>(disposables) {
						override fun onNext(t: BaseResp<AnswerBean>) {
							super.onNext(t)
							mContext.showComment(t.data)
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

	/**
	 * 删除,type换算成接口所需的分类
	 * @param mContext CommentFragment
	 * @param id String
	 * @param type String
	 */
	fun delete(mContext: CommentFragment, id: String, type: String) {
		// Maps the fragment's type to the category name the delete endpoint takes. For example,
		// delete(f, "12", "cigar") sends way "cigargrade". Any type other than the four listed
		// falls to the else branch and is sent as that empty value.
		val way = when (type) {
			"post" -> "article"
			"cigar" -> "cigargrade"
			"pic" -> "showpic"
			"answer" -> "question"
			else -> ""
		}
		// The mapped way, not the original type, is what reaches commentDelete.
		with(RetrofitFactory().create(ApiInterface::class.java)!!) {
			convert(
					this.commentDelete(id, way)
			).observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(object : BaseSubscriber<BaseResp<*>>(disposables) {
						override fun onNext(t: BaseResp<*>) {
							super.onNext(t)
							// Only t.msg is returned. The deleted id is not echoed back, so the
							// fragment must know which item it asked to remove.
							mContext.deleteResult(t.msg)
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

}
