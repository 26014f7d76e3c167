/*
 * Holds the relative endpoint strings for the app's HTTP API as compile-time constants, in a
 * stateless object with no methods. Nearly every entry is a query string of the form ?g=…&m=…&a=…,
 * and entries differ only in those values. None carries a scheme or host, so each only forms a
 * usable address once joined to a base address. The two WeChat entries at the end are plain paths
 * instead. Being const, every value is inlined at each use and can also serve as an annotation
 * argument.
 */
package miderex.app.common

@Suppress("PrivatePropertyName")
/**
 * 公用Url
 */
object BaseUrl {

    /**
     * The leading ? means each entry supplies the whole query, so it can only be appended to a
     * base address that has no query of its own, and any extra parameters must follow with &.
     */
    const val LOGIN = "?g=api&m=Login&a=dologin"

    const val REGISTER = "?g=api&m=Register&a=doregister"

    const val MAIN_ARTICLE = "?g=api&m=Posts&a=index"

    const val CONTENT_DETAILS = "?g=api&m=Posts&a=postdetail"

    const val COMMENT_LIST = "?g=api&m=comment&a=index"

    const val USER_INFO = "?g=api&m=my&a=index"

    /**
     * CHANGE_USERINFO and FINISH_INFO differ only in the case of the a value (editPersonal against
     * editpersonal), so they reach one action only if the server ignores case.
     */
    const val CHANGE_USERINFO = "?g=api&m=my&a=editPersonal"

    const val FINISH_INFO = "?g=api&m=my&a=editpersonal"

    const val COMMENT_LIKE = "?g=api&m=posts&a=commentlike"

    const val QUESTION_LIKE = "?g=api&m=posts&a=answer_do_like"

    const val QUESTION_BEST = "?g=api&m=answer&a=answer_do_best"

    const val UPDATE = "?g=api&m=Appclient&a=index"

    const val GET_SMS_CODE = "?g=api&m=mobileverify&a=send"

    const val FORGET_PWD = "?g=api&m=login&a=do_mobile_forgot_password"

    const val TAG_LIST = "?g=api&m=Cigar&a=tags"

    const val CIGAR_List = "?g=api&m=cigar&a=cigarlist"

    const val CIGAR_BRAND = "?g=api&m=Cigar&a=brand"

    const val CIGAR_NORMS = "?g=api&m=Cigar&a=norms"

    const val CIGAR_PACK = "?g=api&m=Cigar&a=packing"

    const val CIGAR_ADD_WARE_HOUSE = "?g=api&m=Cigar&a=addMyCigarWareHouse"

    const val CIGAR_HOUSE = "?g=api&m=Cigar&a=warehouse"

    const val CIGAR_COMMENT = "?g=api&m=Cigarcomment&a=index"

    const val MY_CIGAR_SCORE = "?g=api&m=mygrade&a=cigargrade"

    const val CIGAR_GOOD = "?g=api&m=Cigarcomment&a=praise"

    const val CIGAR_ALL_COMMENT = "?g=api&m=cigarcomment&a=child_comment"

    const val CIGAR_PUSH_COMMENT = "?g=api&m=Cigarcomment&a=comment"

    const val MY_COMMENT_SCORE = "?g=api&m=cigarcomment&a=mycigarcomment"

    const val CIGAR_JUDGE = "?g=api&m=cigar&a=warehousegrade"

    const val CIGAR_CREATE_INFO = "?g=api&m=cigar&a=cigarsearch"

    const val MY_COMMENT = "?g=api&m=my&a=myComments"

    const val CIGAR_ACHE = "?g=api&m=Cigar&a=increase"

    const val PRIVATE_LIST = "?g=api&m=my&a=privateMsgList"

    const val SEND_PRIVATE = "?g=api&m=my&a=postPrivateMsg"

    const val COLLECT_PAGE = "?g=api&m=posts&a=favorite"

    const val LIKE_PAGE = "?g=api&m=posts&a=like"

    const val RECOMMEND = "?g=api&m=recommend&a=recommend"

    const val MSG_COUNT = "?g=api&m=my&a=hasmsg"

    const val LIST_QUESTION = "?g=api&m=Posts&a=questionlist"

    const val DELETE_PAGE = "?g=api&m=posts&a=deletepost"

    const val HOT_LIST = "?g=api&m=recommend&a=hostlist"

    const val RECOMMEND_LIST = "?g=api&m=recommend&a=recommendlist"

    /**
     * COMMENT_HOT and COMMENT_NEW are the same string, and both match COMMENT_LIST except for the
     * case of m, so a hot or new ordering cannot come from the path itself.
     */
    const val COMMENT_HOT = "?g=api&m=Comment&a=index"

    const val COMMENT_NEW = "?g=api&m=Comment&a=index"

    const val ANSWER_LIST = "?g=api&m=Answer&a=answerList"

    const val CIGAR_DELETE = "?g=api&m=Cigar&a=deleteWareHouse"

    const val DELETE_COMMENT = "?g=api&m=my&a=deletecomments"

    const val MY_QUESTION = "?g=api&m=my&a=myQuestion"

    const val MY_ATTAIN = "?g=api&m=my&a=myattention"

    const val MY_COMMENT_ANSWER = "?g=api&m=answer&a=myanswerlist"

    /**
     * Unlike most entries, this one fixes postType inside the string, so a caller adds only
     * further parameters and does not set postType again.
     */
    const val MY_COMMENT_POST = "?g=api&m=comment&a=mycomment&postType=article"

    const val MY_COMMENT_PIC = "?g=api&m=comment&a=mycomment&&postType=showpic"

    const val MY_MESSAGE = "?g=api&m=my&a=myMessage"

    const val MY_POST = "?g=api&m=my&a=myPost"

    const val MSG_READ = "?g=api&m=my&a=readMessage"

    /**
     * DELETE_POST targets m=mytoday while DELETE_PAGE uses m=posts, so the two names reach
     * different actions despite their similar names.
     */
    const val DELETE_POST = "?g=api&m=mytoday&a=deletepost"

    const val SET_BEST = "?g=api&m=posts&a=best"

    const val CANCEL_BEST = "?g=api&m=posts&a=cancelBest"

    const val SET_TOP = "?g=api&m=posts&a=top"

    const val CANCEL_TOP ="?g=api&m=posts&a=cancelTop"

    const val CANCEL_SILENCE = "?g=api&m=my&a=cancelSilence"

    const val SET_SILENCE = "?g=api&m=my&a=KeepSilence"

    const val QUESTON_REPLAY = "?g=api&m=answer&a=add_answer"

    const val KEY_WORD = "?g=api&m=searchkeyword&a=index"

    const val SEARCHE_MAIN = "?g=api&m=posts&a=search"

    const val CIGAR_UPDATE = "?g=api&m=Cigar&a=updateWareHouse"

    const val NEW_CREATE_PIC = "?g=api&m=posts&a=newshowpic"

    const val CREATE_QA = "?g=api&m=posts&a=newquestion"

    const val QR_CODE = "?g=api&m=qrcodegroup&a=index"

    const val USER_INFO_OTHER = "?g=api&m=my&a=userinfo"

    const val MY_COLLECT = "?g=api&m=my&a=myFavorites"

    const val CHECK = "?g=api&m=my&a=userCheckIn"

    /**
     * CIGAR_KINDS is identical to CIGAR_BRAND, so both names reach one endpoint.
     */
    const val CIGAR_KINDS = "?g=api&m=Cigar&a=brand"

    const val CREATE_POST = "?g=api&m=posts&a=newpost"

    /**
     * The only query entry whose g value is Asset rather than api.
     */
    const val UPLOAD_IMG = "?g=Asset&m=UploadPic&a=plupload"

    /**今日是否已签到*/
    const val IS_CHECK = "?g=api&m=my&a=userTodayIsCheckIn"

    const val CIGAR_BRAND_ITEM = "?g=api&m=Cigar&a=brandCigar"

    const val DENOUNCE = "?g=api&m=posts&a=denounce"

    const val DENOUNCE_LIST = "?g=api&m=posts&a=denounceReason"

    const val DENY = "?g=api&m=my&a=deny"

    const val BLACK_LIST = "?g=api&m=defriend&a=index"

    const val BAN = "?g=api&m=defriend&a=blacklist"

    const val UN_BAN = "?g=api&m=defriend&a=relieve"

    const val CANCEL_V = "?g=api&m=my&a=cancelV"

    const val SET_V = "?g=api&m=my&a=addV"

    const val SET_ADMIN = "?g=api&m=my&a=accredituser"

    const val MAIN_PIC_LIST = "?g=api&m=posts&a=showpiclist"

    const val HOT = "?g=api&m=recommend&a=hot"

    const val PUSH_COMMENT = "?g=api&m=Comment&a=post_comment"

    const val CHILD_COMMENT = "?g=api&m=comment&a=child_comment"

    const val MY_COMMENT_DELETE = "?g=api&m=comment&a=deletecomment"

    /**
     * CREATE_PIC repeats NEW_CREATE_PIC exactly.
     */
    const val CREATE_PIC = "?g=api&m=posts&a=newshowpic"

    const val OPEN_ADV = "?g=api&m=adv&a=mobileopen"

    const val ADV_BOTTOM = "?g=api&m=adv&a=endarticle"

    const val ANSWER_COMMENT_CHILD = "?g=api&m=answer&a=child_answer"

    /**
     * COMMENT_REPLAY matches PUSH_COMMENT except for the case of m (comment against Comment).
     */
    const val COMMENT_REPLAY = "?g=api&m=comment&a=post_comment"

    const val ATTAIN_USER = "?g=api&m=posts&a=attention"

    const val ATTAIN_QUESTION = "?g=api&m=my&a=myAnswerFavorites"

    const val MY_SHOW_PIC = "?g=api&m=my&a=myShowpic"

    const val MY_TRADES = "?g=api&m=my&a=mytrades"

    const val MY_ACTIVITY = "?g=api&m=activity&a=myActivities"

    const val ACTIVITY_PAGE = "?g=api&m=activity&a=activityPost"

    const val ACTIVITY_MY_PAGE = "?g=api&m=activity&a=queryMyPost"

    const val ACTIVITY_PAST = "?g=api&m=activity&a=pastActivities"

    const val ACTIVITY_CURRENT = "?g=api&m=activity&a=currentActivity"

    const val ACTIVITY_DETAILS = "?g=api&m=activity&a=queryActivity"

    /**
     * These are paths of WeChat's OAuth API rather than query strings, so they belong on WeChat's
     * host, not the app's base address.
     */
    const val WECHAT = "/sns/oauth2/access_token"

    const val WECHAT_USERINFO = "/sns/userinfo"
}
