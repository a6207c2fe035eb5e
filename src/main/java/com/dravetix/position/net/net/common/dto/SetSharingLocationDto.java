/*
 * Request body for setShareMyLocation, carrying one share flag fixed at construction.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class SetSharingLocationDto extends BaseDto {

    private boolean share;

    public SetSharingLocationDto(boolean share) {
        this.share = share;
    }
}
