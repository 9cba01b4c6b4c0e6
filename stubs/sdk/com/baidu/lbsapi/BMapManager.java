// Stand-in for the Baidu panorama SDK's BMapManager (not served by any registry): there is no key
// to check, so init reports permission granted (state 0).
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
