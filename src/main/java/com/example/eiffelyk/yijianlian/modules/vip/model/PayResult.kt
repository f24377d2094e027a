/*
 * Fills its three fields by copying the resultStatus, result and memo entries of a string map.
 */
package com.example.eiffelyk.yijianlian.modules.vip.model

class PayResult(rawResult: Map<String, String>) {

    var resultStatus: String = ""
    var result: String = ""
    var memo: String = ""

    init {
        for (entry in rawResult.entries) {
            // Any other key is skipped, and a missing key leaves its field as an empty string.
            when (entry.key) {
                "resultStatus" -> this.resultStatus = entry.value
                "result" -> this.result = entry.value
                "memo" -> this.memo = entry.value
            }
        }
    }
}
