// Stand-in for com.baidu.lbsapi.MKGeneralListener of the Baidu panorama SDK (not served by any registry).
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
