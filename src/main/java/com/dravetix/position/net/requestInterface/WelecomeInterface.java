/*
 * Holds the splash-screen requests: config, auto-login and the launch report, each run on the
 * network executor. getConfig posts a ConfigEvent and Login posts an AutoLoginEventBus, while
 * newDeviceUser posts nothing.
 */
package com.dravetix.position.net.requestInterface;

import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.info.eventbus.AutoLoginEventBus;
import com.dravetix.position.info.eventbus.ConfigEvent;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Requests of the splash screen.
 */
public class WelecomeInterface {

    public static void getConfig() {
        // Checked on the calling thread. Without a network, NO_NETWORK is posted at once on that
        // thread and no request is made.
        if (!NetUtil.isNetWorkAvailable(BaseApplication.getAppContext())) {
            EventBus.getDefault().post(new ConfigEvent(ConfigEvent.NO_NETWORK, null));
            return;
        }
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = service().getConfig();
            // A missing or unsuccessful response reports FAILED with no data; only SUCCESS carries
            // the config map.
            if (response == null || !response.success()) {
                EventBus.getDefault().post(new ConfigEvent(ConfigEvent.FAILED, null));
            } else {
                EventBus.getDefault().post(new ConfigEvent(ConfigEvent.SUCCESS, response.getData()));
            }
        });
    }

    /**
     * Login with the saved credentials; saves the login result like LoginInterface.
     */
    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            // login always returns a bean with a head, so getHead is not null here. Only result
            // code "0" counts as success, and the same call saves the login result as
            // LoginInterface does.
            boolean success = "0".equals(LoginInterface.login(userName, password).getHead().getResultCode());
            EventBus.getDefault().post(new AutoLoginEventBus(success));
        });
    }

    /**
     * Reports this launch to the server; nothing waits for the answer.
     */
    public static void newDeviceUser() {
        AppExecutors.runNetworkIO(() -> service().newDeviceUser());
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
