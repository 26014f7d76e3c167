/*
 * Declares the Retrofit service contract the app uses to talk to its community server: each method
 * describes one HTTP request, and Retrofit builds the implementation at runtime. Nearly every call
 * is a form-encoded POST to the base URL, with the server route carried in the query string as g,
 * m and a parameters. Each call returns an RxJava Observable that emits a Retrofit Response, so
 * callers can check the HTTP status before unwrapping the BaseResp body. Most methods take
 * access_token as a trailing default argument read from BasePreference.token, and uid from
 * BasePreference.uid where present. The two GET methods at the end instead call a third-party
 * OAuth service and return its raw beans.
 */
package miderex.app.data.api

import miderex.app.application.BaseApplication
import miderex.app.common.BasePreference
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.bean.ActivityPastBean
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.AttainUserBean
import miderex.app.data.bean.BlackBean
import miderex.app.data.bean.Brand2Bean
import miderex.app.data.bean.BrandBean
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.bean.CigarWareHouseBean
import miderex.app.data.bean.CommentBean
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.MessageBean
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.QrCodeBean
import miderex.app.data.bean.QuestionBean
import miderex.app.data.bean.QuestionListBean
import miderex.app.data.bean.SearchBean
import miderex.app.data.bean.SearchResultBean
import miderex.app.data.bean.TagsBean
import miderex.app.data.bean.TradeBean
import miderex.app.data.bean.UploadPicBean
import miderex.app.data.bean.UserBean
import miderex.app.data.bean.UserInfoBean
import miderex.app.data.bean.VersionBean
import miderex.app.data.bean.WareHouseBean
import miderex.app.data.bean.WeChatBean
import miderex.app.data.bean.WeChatUserInfoBean
import miderex.app.data.bean.myScoreBean
import miderex.app.data.resp.BaseResp

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Every relative URL here starts with "?", so Retrofit keeps the base URL's path and swaps in only
 * this query string; the m and a values choose the server handler. Several methods share one
 * endpoint and differ only in the fields they send or the type they decode. For example,
 * commentHot and commentNew both post to Comment/index, with type defaulting to "hot" or "new".
 * answerList and answerListBest share Answer/answerList but decode into AnswerBean and
 * QuestionListBean respectively. Kotlin default arguments are evaluated on every call, so the
 * token sent is whatever BasePreference.token holds at that moment, not when the service was
 * created.
 */
interface ApiInterface {
    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("?g=api&m=mobileverify&a=send")
    fun getSmsCode(@Field("mobile") mobile: String, @Field("sms_key") sms_key: String, @Field("timeStamp") timeStamp: Long): Observable<Response<BaseResp<String>>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("?g=api&m=Register&a=doregister")
    fun register(@Field("mobile") mobile: String,
                 @Field("password") password: String,
                 @Field("tradesId") tradesId: Int,
                 @Field("mobile_code") mobile_code: String): Observable<Response<BaseResp<UserBean>>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("?g=api&m=Login&a=dologin")
    fun login(@Field("mobile") mobile: String,
              @Field("password") password: String,
              @Field("mobile_code") mobile_code: String): Observable<Response<BaseResp<UserBean>>>


    /**
     * 添加雪茄实体
     * @param amount 数量
     * @param brand_id 品牌ID
     * @param cigar_id 雪茄ID
     * @param content 点评
     * @param norms_id 规格ID
     * @param package_id 包装ID
     * @param price 价格
     * @param ring_radius 环径
     * @param score 评分
     * @param tags 标签ID
     * @param width 长度
     * @param year 年份
     * @param photos 图片
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=addMyCigarWareHouse")
    fun addCigar(@Field("amount") amount: String,
                 @Field("brand_id") brand_id: String,
                 @Field("cigar_id") cigar_id: String,
                 @Field("content") content: String,
                 @Field("norms_id") norms_id: String,
                 @Field("package_id") package_id: String,
                 @Field("price") price: String,
                 @Field("ring_radius") ring_radius: String,
                 @Field("score") score: String,
                 @Field("tags") tags: String,
                 @Field("width") width: String,
                 @Field("year") year: String,
                 @Field("photos") photos: String,
                 @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 加关注
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=attention")
    fun attainUser(@Field("aid") aid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取推荐分页数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=recommend&a=recommend")
    fun recommendData(@Field("page") page: String, @Field("pageSize") pageSize: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取热门数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=recommend&a=hot")
    fun hotData(@Field("page") page: String, @Field("pageSize") pageSize: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取热门列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=recommend&a=hostlist")
    fun hotList(@Field("page") page: String, @Field("pageSize") pageSize: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取推荐列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=recommend&a=recommendlist")
    fun recommendList(@Field("page") page: String, @Field("pageSize") pageSize: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取评论列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=index")
    fun commentList(@Field("post_id") post_id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 获取热评列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=Comment&a=index")
    fun commentHot(@Field("post_id") post_id: String, @Field("type") type: String = "hot", @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 获取最新评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=Comment&a=index")
    fun commentNew(@Field("post_id") post_id: String, @Field("type") type: String = "new", @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 获取首页分页数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=Posts&a=index")
    fun pageDataAll(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取首页分页数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=Posts&a=index")
    fun pageData(@Field("page") page: Int, @Field("showtype") post_type: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>


    /**
     * 获取文图列表分页数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=showpiclist")
    fun pageDataPic(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取问答列表分页数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=Posts&a=questionlist")
    fun questionList(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 发布分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=newpost")
    fun createPost(@Field("title") title: String,
                   @Field("content") content: String,
                   @Field("activityId") activityId: String,
                   @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 发布图文分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=newshowpic")
    fun createPic(@Field("title") title: String,
                  @Field("content") content: String,
                  @Field("activityId") activityId: String,
                  @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 新发布图文分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=newshowpic")
    fun newCreatePic(@Field("photo") photo: String,
                     @Field("content") content: String,
                     @Field("activityId") activityId: String,
                     @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 发布问题分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=newquestion")
    fun createQA(@Field("title") title: String,
                 @Field("content") content: String,
                 @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取消息
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myMessage")
    fun myMessage(@Field("page") page: Int, @Field("type") type: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<MessageBean>>>

    /**
     * 获取图文评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=mycomment&&postType=showpic")
    fun commentPic(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 获取文章评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=mycomment&postType=article")
    fun commentPost(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 回复评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=post_comment")
    fun commentReplay(@Field("content") content: String,
                      @Field("post_id") post_id: String,
                      @Field("post_uid") post_uid: String,
                      @Field("parentid") parentid: String,
                      @Field("uid") uid: String = BasePreference.uid,
                      @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=like")
    fun likePage(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取用户主题
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myPost")
    fun userPost(@Field("view_uid") view_uid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     *获取热评回复数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=child_comment")
    fun childComment(@Field("comment_id") comment_id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     *获取最热评论回复数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=child_comment")
    fun childCommentByType(@Field("comment_id") comment_id: String, @Field("type") type: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>


    /**
     *获取用户图文
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myShowpic")
    fun userShowPic(@Field("view_uid") view_uid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取我的问题
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myQuestion")
    fun questionMy(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取用户问题
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myQuestion")
    fun userQuestion(@Field("view_uid") view_uid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 获取问题回答
     * 全部
     */
    @FormUrlEncoded
    @POST("?g=api&m=Answer&a=answerList")
    fun answerList(@Field("qid") qid: String, @Field("type") type: String = "hot", @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 获取最佳答案
     */
    @FormUrlEncoded
    @POST("?g=api&m=Answer&a=answerList")
    fun answerListBest(@Field("qid") qid: String, @Field("type") type: String = "hot", @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<QuestionListBean>>>

    /**
     * 获取回答回复数据
     */
    @FormUrlEncoded
    @POST("?g=api&m=answer&a=child_answer")
    fun childAnswer(@Field("answerId") answerId: String, @Field("type") type: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 提交回答
     */
    @FormUrlEncoded
    @POST("?g=api&m=answer&a=add_answer")
    fun answerReplay(@Field("answer") answer: String,
                     @Field("qid") qid: String,
                     @Field("parentid") parentid: String,
                     @Field("photo") photo: String,
                     @Field("uid") uid: String = BasePreference.uid,
                     @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 设置最新消息已读
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=readMessage")
    fun msgRead(@Field("type") type: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * Posts page and type as plain ints to my/myComments and decodes the result into CommentBean
     * rather than the AnswerBean used by the other comment lists. Form encoding writes each Int in
     * decimal, so myComment(2, 1) sends the body page=2&type=1&access_token= followed by the
     * current token. No type value is checked on the client side, so any Int is passed through to
     * the server unchanged. msgRead and myMessage take the same Int type field, but this method
     * sends it to a different handler.
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myComments")
    fun myComment(@Field("page") page: Int, @Field("type") type: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<CommentBean>>>

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=commentlike")
    fun commentLike(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>


    /**
     * 获取首页广告
     */
    @POST("?g=api&m=adv&a=mobileopen")
    fun openAdv(): Observable<Response<BaseResp<ArrayList<AdvBean>>>>

    /**
     * 发表评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=Comment&a=post_comment")
    fun pushComment(@Field("post_id") post_id: String,
                    @Field("post_uid") post_uid: String,
                    @Field("photo") photo: String,
                    @Field("content") content: String,
                    @Field("parentid") parentid: String,
                    @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取详情
     */
    @FormUrlEncoded
    @POST("?g=api&m=Posts&a=postdetail")
    fun contentDetails(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ContentBean>>>

    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=index")
    fun userInfo(@Field("uid") uid: String): Observable<Response<BaseResp<UserInfoBean>>>

    /**
     * 用户成就
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=userinfo")
    fun otherInfo(@Field("uid") uid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<UserInfoBean>>>

    /**
     * 获取行业
     */
    @POST("?g=api&m=my&a=mytrades")
    fun myTrade(): Observable<Response<BaseResp<ArrayList<TradeBean>>>>

    /**
     * 完成注册
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=editpersonal")
    fun finishInfo(@Field("mobile") mobile: String,
                   @Field("tradesId") tradesId: String,
                   @Field("mobile_code") mobile_code: String,
                   @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 收藏文章
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=favorite")
    fun collectPage(@Field("id") id: String,
                    @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("?g=api&m=login&a=do_mobile_forgot_password")
    fun changePwd(@Field("mobile") mobile: String,
                  @Field("password") password: String,
                  @Field("mobile_code") mobile_code: String): Observable<Response<BaseResp<String>>>


    /**
     * weChat 登录
     */
    @FormUrlEncoded
    @POST("?g=api&m=Login&a=dologin")
    fun weChatlogin(@Field("openid") openid: String,
                    @Field("nickname") nickname: String,
                    @Field("avatarUrl") avatarUrl: String): Observable<Response<BaseResp<UserBean>>>

    /**
     * 更换用户信息
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=editPersonal")
    fun changeUserInfo(@Field("uid") uid: String,
                       @Field("user_nicename") user_nicename: String,
                       @Field("avatar") avatar: String,
                       @Field("sex") sex: String,
                       @Field("tradesId") tradesId: String,
                       @Field("age") age: String,
                       @Field("address") address: String,
                       @Field("mobile") mobile: String,
                       @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 举报内容
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=denounce")
    fun denounce(@Field("content") content: String,
                 @Field("id") id: String,
                 @Field("photo") photo: String,
                 @Field("reason") reason: String,
                 @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 举报类型
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=denounceReason")
    fun denounceList(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<DenouceBean>>>>

    /**
     * 删除帖子
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=deletepost")
    fun deletePage(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 删除话题
     */
    @FormUrlEncoded
    @POST("?g=api&m=mytoday&a=deletepost")
    fun deletePost(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=deletecomments")
    fun deleteComment(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 删除我的评论（type：article/showpic/question/cigargrade）
     */
    @FormUrlEncoded
    @POST("?g=api&m=comment&a=deletecomment")
    fun commentDelete(@Field("id") id: String, @Field("type") type: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 我关注的人
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myattention")
    fun myAttain(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<AttainUserBean>>>>

    /**
     * 私信列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=privateMsgList")
    fun privateList(@Field("page") page: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<MessageBean>>>

    /**
     * 我的图文
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myShowpic")
    fun myPic(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 我的收藏
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myFavorites")
    fun myCollect(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<PageBean>>>

    /**
     * 发送私信
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=postPrivateMsg")
    fun sendPrivate(@Field("memberId") memberId: String,
                    @Field("content") content: String,
                    @Field("uid") uid: String = BasePreference.uid,
                    @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 收藏的问题
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=myAnswerFavorites")
    fun questionAttain(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<QuestionBean>>>

    /**
     * 检查更新
     */
    @POST("?g=api&m=Appclient&a=index")
    fun checkUpdate(): Observable<Response<BaseResp<VersionBean>>>

    /**
     * 采纳最佳答案
     */
    @FormUrlEncoded
    @POST("?g=api&m=answer&a=answer_do_best")
    fun doBest(@Field("id") answer: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 点赞回复
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=answer_do_like")
    fun answerLike(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取QrCode
     */
    @FormUrlEncoded
    @POST("?g=api&m=qrcodegroup&a=index")
    fun qrCode(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<QrCodeBean>>>

    /**
     * 获取活动消息
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=currentActivity")
    fun activityCurrent(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityBean>>>

    /**
     * 获取活动
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=queryActivity")
    fun activityDetails(@Field("activityId") activityId: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityBean>>>

    /**
     * 获取过去活动
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=pastActivities")
    fun activityPast(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityPastBean>>>

    /**
     * 我的活动
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=myActivities")
    fun myActivity(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityPastBean>>>

    /**
     * 活动分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=activityPost")
    fun activityPage(@Field("activityId") activityId: String, @Field("page") page: String, @Field("orderType") orderType: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityPageBean>>>

    /**
     * 我的活动分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=activity&a=queryMyPost")
    fun activityMyPage(@Field("activityId") activityId: String, @Field("page") page: String, @Field("orderType") orderType: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ActivityPageBean>>>

    /**
     * 搜索关键字
     */
    @FormUrlEncoded
    @POST("?g=api&m=searchkeyword&a=index")
    fun keyWord(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<SearchBean>>>>

    /**
     * 分页搜索
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=search")
    fun searchMain(@Field("keyword") keyword: String, @Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<SearchResultBean>>>

    /**
     * Sends userId and the current token to defriend/blacklist. The payload is decoded as
     * BaseResp<String>, so the only result a caller gets back is the status and message fields
     * carried by BaseResp. unBan posts the same two fields to defriend/relieve, and blackList
     * reads defriend/index, which yields a list of BlackBean. These three methods are the only
     * ones here that use the defriend module. Because the field is named userId, unlike the touid
     * used by the admin actions below, callers cannot reuse those argument names when building the
     * request.
     */
    @FormUrlEncoded
    @POST("?g=api&m=defriend&a=blacklist")
    fun ban(@Field("userId") userId: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * Mirrors ban field for field and differs only in the a=relieve action. That means the same
     * userId value that was passed to ban is what a caller supplies here to reverse it. As with
     * ban, nothing is decoded beyond BaseResp<String>. A caller that shows a blacklist screen has
     * to call blackList again afterwards if it wants the server's updated list, because neither
     * method returns it.
     */
    @FormUrlEncoded
    @POST("?g=api&m=defriend&a=relieve")
    fun unBan(@Field("userId") userId: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 黑名单
     */
    @FormUrlEncoded
    @POST("?g=api&m=defriend&a=index")
    fun blackList(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<BlackBean>>>>

    /**
     * 加V
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=addV")
    fun setV(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 取V
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=cancelV")
    fun cancelV(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 禁言
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=KeepSilence")
    fun setSilence(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 取消禁言
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=cancelSilence")
    fun cancelSilence(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 设置管理
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=accredituser")
    fun setAdmin(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 我的回答
     */
    @FormUrlEncoded
    @POST("?g=api&m=answer&a=myanswerlist")
    fun commentAnswer(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * Posts touid and the current token to my/deny, with the same shape as setV, cancelV,
     * setSilence, cancelSilence and setAdmin. Only the a action in the path tells these six
     * requests apart. Unlike setSilence and cancelSilence, no paired method here sends the reverse
     * action for this one. The result is BaseResp<String>, so a caller learns only whether the
     * server accepted the request.
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=deny")
    fun deny(@Field("touid") touid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取品牌
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=brand")
    fun cigarBrand(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<BrandBean>>>>


    /**
     * 品牌包装样式
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=packing")
    fun cigarPack(@Field("brand_id") brand_id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<Brand2Bean>>>>

    /**
     * 品牌规格
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=norms")
    fun cigarNorms(@Field("brand_id") brand_id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<Brand2Bean>>>>


    /**
     * 查询雪茄信息
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigar&a=cigarsearch")
    fun cigarWareInfo(@Field("brand_id") brand_id: String,
                      @Field("norms_id") norms_id: String,
                      @Field("package_id") package_id: String,
                      @Field("year") year: String,
                      @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<CigarWareHouseBean>>>>

    /**
     * 更新雪茄
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=updateWareHouse")
    fun cigarUpdate(@Field("amount") amount: String,
                    @Field("brand_id") brand_id: String,
                    @Field("content") content: String,
                    @Field("id") id: String,
                    @Field("norms") norms: String,
                    @Field("photos") photos: String,
                    @Field("price") price: String,
                    @Field("ring_radius") ring_radius: String,
                    @Field("score") score: String,
                    @Field("tags") tags: String,
                    @Field("title") title: String,
                    @Field("width") width: String,
                    @Field("year") year: String,
                    @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取雪茄种类
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=brand")
    fun cigarKinds(@Field("pid") pid: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<BrandBean>>>>

    /**
     * 获取标签
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=tags")
    fun tagList(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<ArrayList<TagsBean>>>>

    /**
     * 品牌雪茄分页
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=brandCigar")
    fun cigarBrandItem(@Field("page") page: Int, @Field("brand_id") brand_id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<CigarHouseBean>>>

    /**
     * 分页更新我的雪茄列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=warehouse")
    fun cigarHouse(@Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<WareHouseBean>>>

    /**
     * 分页更新雪茄列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigar&a=cigarlist")
    fun cigarList(@Field("page") page: Int, @Field("type") type: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<CigarHouseBean>>>

    /**
     * 分页搜索雪茄
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigar&a=cigarlist")
    fun cigarSearch(@Field("keyword") keyword: String, @Field("page") page: Int, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<CigarHouseBean>>>

    /**
     * 用户签到
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=userCheckIn")
    fun check(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 是否签到
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=userTodayIsCheckIn")
    fun isCheck(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 删除雪茄
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=deleteWareHouse")
    fun deleteCigar(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * Sends just the token to my/hasmsg, and the payload type is String. Whatever the server
     * returns comes back as text, so a caller that needs a number or a flag has to convert it
     * itself and handle a null or non-numeric value. Because the request carries no page or type
     * field, the answer covers whatever scope the server applies to the token alone. msgRead is
     * the method here that sends a type to the server's read-marking handler.
     */
    @FormUrlEncoded
    @POST("?g=api&m=my&a=hasmsg")
    fun msgCount(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 修改雪茄数量
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigar&a=increase")
    fun cigarDown(@Field("amount") amount: String,
                  @Field("id") id: String,
                  @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 提交评分
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigar&a=warehousegrade")
    fun cigarJudge(@Field("grade") grade: String,
                   @Field("id") id: String,
                   @Field("tags") tags: String,
                   @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<Any>>>

    /**
     * 设为最佳
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=best")
    fun setBest(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 取消最佳
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=cancelBest")
    fun cancelBest(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 设为置顶
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=top")
    fun setTop(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 取消置顶
     */
    @FormUrlEncoded
    @POST("?g=api&m=posts&a=cancelTop")
    fun cancelTop(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigarcomment&a=comment")
    fun cigarPushComment(@Field("id") id: String,
                         @Field("content") content: String,
                         @Field("parentid") parentid: String,
                         @Field("photo") photo: String,
                         @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 添加回复
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigarcomment&a=comment")
    fun cigarReplyComment(@Field("id") id: String,
                          @Field("content") content: String,
                          @Field("parentid") parentid: String,
                          @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取评论列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigarcomment&a=index")
    fun cigarComment(@Field("id") id: String,
                     @Field("type") type: String,
                     @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("?g=api&m=Cigarcomment&a=praise")
    fun cigarLike(@Field("id") id: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<String>>>

    /**
     * 获取子列表
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigarcomment&a=child_comment")
    fun childCigar(@Field("comment_id") comment_id: String,
                   @Field("type") type: String,
                   @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 我的雪茄评论
     */
    @FormUrlEncoded
    @POST("?g=api&m=cigarcomment&a=mycigarcomment")
    fun commentScore(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AnswerBean>>>

    /**
     * 我的雪茄评分
     */
    @FormUrlEncoded
    @POST("?g=api&m=mygrade&a=cigargrade")
    fun myScore(@Field("cigarId") cigarId: String, @Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<myScoreBean>>>

    /**
     * 广告位
     */
    @FormUrlEncoded
    @POST("?g=api&m=adv&a=endarticle")
    fun advBottom(@Field("access_token") access_token: String = BasePreference.token): Observable<Response<BaseResp<AdvBean>>>

    /**
     * 上传图片
     */
    @Multipart
    @POST("?g=Asset&m=UploadPic&a=plupload")
    fun uploadImg(@PartMap params: MutableMap<String, RequestBody>): Observable<Response<BaseResp<UploadPicBean>>>

    /**
     * This is the first of two GET requests whose path begins with "/", so Retrofit resolves it to
     * the root of the base URL's host, discarding any base path. It exchanges an OAuth
     * authorization code, with appid and secret defaulting to BaseApplication constants and
     * grant_type fixed at "authorization_code" unless a caller overrides it. The body decodes
     * straight into WeChatBean with no BaseResp wrapper, so the envelope checks used for the app's
     * own server do not apply. The values are sent as URL query parameters rather than in a form
     * body.
     */
    @GET("/sns/oauth2/access_token")
    fun wechat(@Query("code") code: String,
               @Query("appid") appid: String = BaseApplication.APP_ID,
               @Query("secret") secret: String = BaseApplication.APP_SECRET,
               @Query("grant_type") grant_type: String = "authorization_code"): Observable<Response<WeChatBean>>

    /**
     * Takes openid and access_token as required arguments with no defaults. BasePreference.token,
     * the app server's token used by the POST methods, is therefore never sent to this endpoint,
     * and the caller must supply a token issued by this service. Like wechat, it uses a
     * root-relative path and decodes directly into WeChatUserInfoBean with no BaseResp wrapper.
     * weChatlogin, by contrast, posts openid, nickname and avatarUrl to the same Login/dologin
     * route that login uses.
     */
    @GET("/sns/userinfo")
    fun wechatUserInfo(@Query("openid") openid: String, @Query("access_token") access_token: String): Observable<Response<WeChatUserInfoBean>>

}
