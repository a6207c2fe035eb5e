package com.dravetix.position.net;

/**
 * Head of the login and register answers; resultCode "0" is success.
 */
public class ResponseHead {

    private String resultCode;
    private String resultMsg;

    public ResponseHead(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
