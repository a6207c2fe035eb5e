/*
 * Register answer holding only a ResponseHead.
 */
package com.dravetix.position.net;

public class RegisterResponseBean {

    private ResponseHead head;

    public RegisterResponseBean(ResponseHead head) {
        this.head = head;
    }

    /**
     * Never null: callers read it unchecked.
     */
    public ResponseHead getHead() {
        // A missing head is replaced once with a failure head of code "1", and later calls return
        // that same head.
        if (head == null) {
            head = new ResponseHead("1", "请求失败，请重试");
        }
        return head;
    }
}
