/*
 * Event wrapping the server's answer to sending an SMS code, giving it a type of its own for
 * subscribers.
 */
package com.dravetix.position.info.eventbus;

import com.dravetix.position.net.net.ApiResponse;

public class SendSmsCodeEvent {

    private final ApiResponse apiResponse;

    public SendSmsCodeEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
