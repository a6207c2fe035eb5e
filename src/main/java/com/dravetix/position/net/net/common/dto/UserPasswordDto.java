/*
 * Credentials body holding userName, password and an optional smsCode.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Body of login, register and registerWithSmsCode.
 */
public class UserPasswordDto extends BaseDto {

    private String userName;
    private String password;
    private String smsCode;

    public UserPasswordDto(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Chains to the two-argument constructor; without this constructor smsCode stays null and Gson
     * leaves it out of the body.
     */
    public UserPasswordDto(String userName, String password, String smsCode) {
        this(userName, password);
        this.smsCode = smsCode;
    }
}
