/*
 * Request body for isUserLocationShared, carrying the single userName given at construction; Gson
 * writes it under that key.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class IsUserLocationSharedDto extends BaseDto {

    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
