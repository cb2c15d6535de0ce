// Stand-in for the Samsung Pass SDK's Spass (a device SDK, not served). It answers as a device
// without Samsung Pass: initialize throws SsdkUnsupportedException and no feature is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
