package com.dravetix.position.net.net.common.vo;

import com.dravetix.position.net.net.constants.PayStatusEnum;

public class OrderVO {

    private String orderNo;
    private PayStatusEnum payStatus;
    /**
     * What the payment SDK needs: the Alipay order string, or the WeChat PayReq fields as JSON.
     */
    private String payParams;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public String getPayParams() {
        return payParams;
    }
}
