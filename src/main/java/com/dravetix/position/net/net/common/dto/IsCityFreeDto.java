/*
 * Request body for isCityFree, carrying only the city name passed to the constructor.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class IsCityFreeDto extends BaseDto {

    private String city;

    public IsCityFreeDto(String city) {
        this.city = city;
    }
}
