/*
 * Request body for createOrder: the product id, pay type and contact phone, fixed at construction
 * since there are no setters.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;
import com.dravetix.position.net.net.constants.PayTypeEnum;

public class CreateOrderDto extends BaseDto {

    private long productId;
    /**
     * Gson writes the enum as its constant name.
     */
    private PayTypeEnum payType;
    private String contactPhone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String contactPhone) {
        this.productId = productId;
        this.payType = payType;
        this.contactPhone = contactPhone;
    }
}
