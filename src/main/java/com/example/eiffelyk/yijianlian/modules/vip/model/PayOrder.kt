/*
 * Holds an optional PayOrderData, null until set, plus four string fields that start empty.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

class PayOrder{

    var data:PayOrderData? = null
    var url:String = ""
    var path:String = ""
    var dataString:String = ""
    var contentType:String = ""
}
