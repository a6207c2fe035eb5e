/*
 * The two pay types a CreateOrderDto can carry, sent by Gson as their constant names.
 */
package com.dravetix.position.net.net.constants;

public enum PayTypeEnum {
    ALIPAY_APP,
    WXPAY_APP
}
