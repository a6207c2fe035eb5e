/*
 * Fetches one day's location records through AppExecutors.runNetworkIO and posts the resulting
 * list on EventBus.
 */
package com.dravetix.position.net.requestInterface;

import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.position.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HistoryInterface {

    /**
     * Posts the day's records as a List; an empty list when there are none or the request failed.
     */
    public static void history(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> response = HttpUtils.getInstance()
                    .getService(CommonApiService.class).locationHistory(dto);
            // data is used only when the response exists and reports success; a successful reply
            // with null data also ends up as the empty list.
            List<LocationHistory> list = response != null && response.success() ? response.getData() : null;
            // Subscribers receive the list object itself rather than a dedicated event class.
            EventBus.getDefault().post(list != null ? list : new ArrayList<LocationHistory>());
        });
    }
}
