/*
 * Groups the base URL, salt key and two timeout values into one object.
 */
package miderex.app.common

object BaseConstant {

    var BASE_URL :String= "http://service.example"

    final val SALTKEY = "YOUR_SALT_KEY"

    const val CONNECT_TIMEOUT_MILLS= 10L

    const val READ_TIMEOUT_MILLS= 10L

}
