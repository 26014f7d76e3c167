/*
 * Holds app-wide user, session and UI-refresh settings as properties of one object, each delegated
 * to a Preference built from the application instance, a string key and a default value. Reads and
 * writes go through that delegate, not a backing field. Each property's type matches the type of
 * its default. All delegates are created when the object is first touched, so
 * BaseApplication.instance must already be set before any property here is used.
 */
package miderex.app.common

import miderex.app.application.BaseApplication
import miderex.app.ext.Preference

object BasePreference {
    /**
     * token
     */
    var token: String by Preference(BaseApplication.instance, "AUTHORIZATION", "")
    /**
     * Address and phone read as empty strings until something writes them.
     */
    var address: String by Preference(BaseApplication.instance, "ADDRESS", "")
    var phone: String by Preference(BaseApplication.instance, "PHONE", "")

    /**
     * 是否登录
     */
    var isLogin: Boolean by Preference(BaseApplication.instance, "IS_LOGIN", false)
    /**
     * user id
     */
    var uid: String by Preference(BaseApplication.instance, "USER_ID", "")
    /**
     * user nickName
     */
    var nickName: String by Preference(BaseApplication.instance, "NICK_NAME", "")
    /**
     * user AVATAR
     */
    var imgUrl: String by Preference(BaseApplication.instance, "AVATAR", "")

    /**
     * 是否是商家用户
     */
        var userType: String by Preference(BaseApplication.instance, "USER_TYPE", "")
        /**
         * Token过期时间
         */
        var tokenOverdue: Long by Preference(BaseApplication.instance, "TOKEN_OVERDUE", 0L)

        /**
         * Unlike the other strings, these default to non-empty values ("0", "18", "0"), so an
         * unset value reads as those and not as empty.
         */
        var sex: String by Preference(BaseApplication.instance, "USER_SEX", "0")
        var age: String by Preference(BaseApplication.instance, "USER_AGE", "18")
        var trade_id: String by Preference(BaseApplication.instance, "USER_TRADE_ID", "0")
        /**
         * 搜索历史记录
         */
        var history: String by Preference(BaseApplication.instance, "HISTORY", "")
        /**
         * These refresh flags default to false; two keys are mixed case, so any other code using
         * the same keys must match them exactly.
         */
        var isWareFresh:Boolean by Preference(BaseApplication.instance, "ISWAREFRESH", false)
        var isFreshHome:Boolean by Preference(BaseApplication.instance, "isFreshHome", false)
        var isFreshScore:Boolean by Preference(BaseApplication.instance, "isFreshScore", false)
       //是否微信注册
        var wechatRegister: Boolean by Preference(BaseApplication.instance, "WECHATREGISTER", false)
        /**
         * These use their own keys, separate from imgUrl, uid and nickName, and default to empty.
         */
        var wechatAvatar: String by Preference(BaseApplication.instance, "WECHATAVATAR", "")
        var wechatOpenId: String by Preference(BaseApplication.instance, "WECHATOPENID", "")
        var wechatNickName: String by Preference(BaseApplication.instance, "WECHATNICKNAME", "")
        /**
         * This is the only flag that defaults to true, so it reads true until something writes
         * false.
         */
        var isFirstOpen:Boolean by Preference(BaseApplication.instance, "ISFIRSTOPEN", true)
    }
