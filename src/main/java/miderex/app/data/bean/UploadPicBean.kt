package miderex.app.data.bean

/**
 * 上传图片包
 */
data class UploadPicBean(
    val ext: String,//扩展名
    val name: String,//文件名
    val savename: String, //保存后的文件名
    val size: Int, //尺寸
    val type: String, //格式
    val url: String, //访问路径
)
