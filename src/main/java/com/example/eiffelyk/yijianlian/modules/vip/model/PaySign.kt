/*
 * Holds seven string fields, each empty until set, for Gson to read or write.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

import com.google.gson.annotations.SerializedName

class PaySign{

    var appid: String = ""
    var timestamp: String = ""
    var noncestr: String = ""
    /**
     * Gson maps this field to the JSON name package, which is a Kotlin keyword and cannot be a
     * property name.
     */
    @SerializedName("package")
    var packageValue: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    var sign: String = ""
}
