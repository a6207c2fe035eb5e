// Stand-in for com.baidu.lbsapi.BMapManager of the Baidu panorama SDK (not served by any registry).
// There is no key service here, so no key is valid: the app skips init as it would with a refused key.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public static boolean isIllegalPanoSDKUser() {
        return true;
    }

    /** Without a valid key the manager cannot be initialised. */
    public boolean init(MKGeneralListener listener) {
        return false;
    }
}
