// Stand-in for the Samsung Pass SDK's SpassFingerprint (a device SDK, not served). It answers as
// a device without Samsung Pass: no finger is registered, and enrolment and identification never
// start, so their listeners are not called.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface RegisterListener {
        void onFinished();
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void registerFinger(Context context, RegisterListener listener) {
    }

    public void startIdentify(IdentifyListener listener) {
    }

    public void cancelIdentify() {
    }
}
