/*
 * Runs the registration and SMS-code requests on the network executor and posts each answer on
 * EventBus. Both register calls go through post, which replaces a missing bean with one that has a
 * null head. sendSms posts a SendSmsCodeEvent.
 */
package com.dravetix.position.net.requestInterface;

import com.dravetix.position.info.eventbus.SendSmsCodeEvent;
import com.dravetix.position.net.RegisterResponseBean;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.SendSmsCodeDto;
import com.dravetix.position.net.net.common.dto.UserPasswordDto;

import de.greenrobot.event.EventBus;

public class RegisterInterface {

    public static void loadRegister(String userName, String password) {
        AppExecutors.runNetworkIO(() -> post(service().register(new UserPasswordDto(userName, password))));
    }

    public static void loadSmsCodeRegister(String userName, String password, String smsCode) {
        // Same as loadRegister, but the SMS code is sent as the third field of the DTO through the
        // service's registerWithSmsCode call.
        AppExecutors.runNetworkIO(() -> post(service().registerWithSmsCode(new UserPasswordDto(userName, password, smsCode))));
    }

    public static void sendSms(String phone) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().sendSmsCode(new SendSmsCodeDto(phone));
            // A missing response becomes an ApiResponse with code -1 and a retry message, so the
            // subscriber still gets an event to react to.
            EventBus.getDefault().post(new SendSmsCodeEvent(response != null ? response : new ApiResponse(-1, "请求失败，请重试")));
        });
    }

    private static void post(RegisterResponseBean bean) {
        // A failed request still posts a bean; its head then reports the failure.
        EventBus.getDefault().post(bean != null ? bean : new RegisterResponseBean(null));
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
