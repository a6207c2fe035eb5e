/*
 * Login answer made of a ResponseHead and LoginVO data. The constructor sets only the head, so an
 * instance built here has null data.
 */
package com.dravetix.position.net;

import com.dravetix.position.net.net.common.vo.LoginVO;

public class LoginResponseBean {

    private ResponseHead head;
    private LoginVO data;

    public LoginResponseBean(ResponseHead head) {
        this.head = head;
    }

    public ResponseHead getHead() {
        return head;
    }

    public LoginVO getData() {
        return data;
    }
}
