package com.dravetix.position.info.eventbus;

/**
 * Answer to the home screen's location request (not an ApiResponse).
 */
public class RequestLocationHomeEvent {

    private final int code;
    private final String message;

    public RequestLocationHomeEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }
}
