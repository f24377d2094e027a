/*
 * Stand-in for iFlytek's SpeechUtility (not served by any registry here): there is no speech
 * service, so creating the utility succeeds and sets nothing up.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
