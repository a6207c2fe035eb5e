package com.dravetix.position.net.requestInterface;

import com.dravetix.position.net.LoginResponseBean;
import com.dravetix.position.net.ResponseHead;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.UserPasswordDto;

import de.greenrobot.event.EventBus;

public class LoginInterface {

    /**
     * Posts a LoginResponseBean; a failed request posts one with resultCode "1".
     */
    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> EventBus.getDefault().post(login(userName, password)));
    }

    /**
     * The server login of both login paths. On success the credentials and the login result are
     * saved, so both user name sources agree.
     */
    static LoginResponseBean login(String userName, String password) {
        LoginResponseBean bean = HttpUtils.getInstance().getService(CommonApiService.class)
                .login(new UserPasswordDto(userName, password));
        if (bean == null || bean.getHead() == null) {
            return new LoginResponseBean(new ResponseHead("1", "请求失败，请重试"));
        }
        if ("0".equals(bean.getHead().getResultCode()) && bean.getData() != null) {
            CacheUtils.setUserNamePassword(userName, password);
            CacheUtils.setLoginData(bean.getData());
        }
        return bean;
    }
}
