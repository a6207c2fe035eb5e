/*
 * Sends the location calls through AppExecutors.runNetworkIO. lastLocation, isCityFree and
 * requestGetLocationHome post a result on EventBus, with failures replaced by an empty
 * LocationHistory or a code -1 response. replyGetLocation, updateLocationTime and addLocation
 * ignore their reply.
 */
package com.dravetix.position.net.requestInterface;

import com.dravetix.position.info.eventbus.IsCityFreeEvent;
import com.dravetix.position.info.eventbus.RequestLocationHomeEvent;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.AddLocationDto;
import com.dravetix.position.net.net.common.dto.IsCityFreeDto;
import com.dravetix.position.net.net.common.dto.LastLocationDto;
import com.dravetix.position.net.net.common.dto.ReplyGetLocationDto;
import com.dravetix.position.net.net.common.dto.RequestGetLocationDto;
import com.dravetix.position.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

public class LocationInterface {

    public static void replyGetLocation(String friendUserName, int requestCode, boolean agreement) {
        // The reply, and any null from a failed call, is discarded, so the caller gets no notice
        // either way.
        AppExecutors.runNetworkIO(() -> service().replyGetLocation(new ReplyGetLocationDto(friendUserName, requestCode, agreement)));
    }

    /**
     * Posts the friend's last location; without one, an empty LocationHistory (0/0).
     */
    public static void lastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = service().lastLocation(dto);
            // Falls back unless the response exists, reports success and carries data.
            LocationHistory history = response != null && response.success() ? response.getData() : null;
            EventBus.getDefault().post(history != null ? history : new LocationHistory());
        });
    }

    /**
     * Heartbeat that refreshes my own location time.
     */
    public static void updateLocationTime(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> service().updateLocationTime(dto));
    }

    public static void isCityFree(String city) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Boolean> response = service().isCityFree(new IsCityFreeDto(city));
            // A null reply is wrapped as a DataResponse with code -1, so its data stays null in
            // that case.
            EventBus.getDefault().post(new IsCityFreeEvent(response != null ? response : new DataResponse<Boolean>(-1, "请求失败，请重试")));
        });
    }

    public static void requestGetLocationHome(String phone, int requestCode) {
        AppExecutors.runNetworkIO(() -> {
            // The phone argument becomes the DTO's otherUserName.
            ApiResponse response = service().requestGetLocation(new RequestGetLocationDto(phone, requestCode));
            // Only the code and message are passed on, in a RequestLocationHomeEvent; a null reply
            // gives code -1 and the shared failure message.
            EventBus.getDefault().post(response != null
                    ? new RequestLocationHomeEvent(response.getCode(), response.getMessage())
                    : new RequestLocationHomeEvent(-1, "请求失败，请重试"));
        });
    }

    public static void addLocation(AddLocationDto dto) {
        // Like updateLocationTime, the reply is dropped.
        AppExecutors.runNetworkIO(() -> service().addLocation(dto));
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
