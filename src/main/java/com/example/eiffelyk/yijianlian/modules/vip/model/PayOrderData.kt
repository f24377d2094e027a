/*
 * Plain holder of seven string fields, each an empty string until assigned, with snake_case names.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

class PayOrderData {
    var actor_code: String = ""
    var encoding: String = ""
    var order_body: String = ""
    var sign: String = ""
    var sign_type: String = ""
    var tran_code: String = ""
    var version: String = ""

}
