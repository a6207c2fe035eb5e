/*
 * An ApiResponse that also carries a typed data payload, filled by Gson from the reply body since
 * there is no setter.
 */
package com.dravetix.position.net.net;

public class DataResponse<T> extends ApiResponse {

    private T data;

    public DataResponse() {
    }

    public DataResponse(int code, String message) {
        super(code, message);
    }

    public T getData() {
        return data;
    }
}
