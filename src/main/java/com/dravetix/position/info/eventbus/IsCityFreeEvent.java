/*
 * Event wrapping a boolean server answer about a city, giving it a type of its own for
 * subscribers.
 */
package com.dravetix.position.info.eventbus;

import com.dravetix.position.net.net.DataResponse;

public class IsCityFreeEvent {

    private final DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
