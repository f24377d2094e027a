/*
 * Stand-in for iFlytek's RecognizerResult (not served by any registry here): one chunk of
 * recognized text as the JSON string the SDK delivers. No speech service here produces one.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
