/*
 * Mutable holder whose fields start at zero, false or empty strings.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

class HasVinServices {

    var count: Int = 0
    var has: Boolean = false
    var username: String = ""
    var expireAt: String = ""
    var expireDate: String = ""
}
