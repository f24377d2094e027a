/*
 * Holder with four nullable strings that start as null and an Int value that starts at 0.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

class VinServices{

    var code:String? = null
    var desc:String? = null
    var name:String? = null
    var price:String? = null
    var value:Int = 0
}
