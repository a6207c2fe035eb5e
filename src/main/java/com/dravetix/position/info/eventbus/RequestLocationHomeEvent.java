package com.dravetix.position.info.eventbus;

import com.dravetix.position.net.net.BaseResponse;

/**
 * Answer to the home screen's location request (not an ApiResponse).
 */
public class RequestLocationHomeEvent extends BaseResponse {

    public RequestLocationHomeEvent(int code, String message) {
        super(code, message);
    }
}
