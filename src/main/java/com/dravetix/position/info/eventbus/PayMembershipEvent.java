package com.dravetix.position.info.eventbus;

/**
 * Outcome of handing an order to the payment SDK: succeed with the order number to poll, or the
 * failure message.
 */
public class PayMembershipEvent {

    private final boolean succeed;
    private final String orderNo;
    private final String msg;

    public PayMembershipEvent(boolean succeed, String orderNo, String msg) {
        this.succeed = succeed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
