package com.dravetix.position.net.net;

/**
 * A server answer {code, message}; code 0 is success. Only its subclasses are posted, each a type
 * of its own so that every screen receives just the answer meant for it.
 */
public abstract class BaseResponse {

    private int code;
    private String message;

    protected BaseResponse() {
    }

    protected BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }
}
