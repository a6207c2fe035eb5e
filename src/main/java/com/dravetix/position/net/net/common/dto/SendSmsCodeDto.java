/*
 * Request body for sendSmsCode, carrying only the phone number given to the constructor.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class SendSmsCodeDto extends BaseDto {

    private String phone;

    public SendSmsCodeDto(String phone) {
        this.phone = phone;
    }
}
