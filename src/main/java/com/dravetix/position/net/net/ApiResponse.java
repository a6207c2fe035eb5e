package com.dravetix.position.net.net;

/**
 * Plain server answer {code, message}; code 0 is success.
 */
public class ApiResponse extends BaseResponse {

    public ApiResponse() {
    }

    public ApiResponse(int code, String message) {
        super(code, message);
    }
}
