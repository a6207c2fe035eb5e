/*
 * Runs the friend-related backend calls through AppExecutors.runNetworkIO and reports each outcome
 * as an EventBus post, so callers subscribe instead of waiting for a return value. Before posting,
 * a null reply from HttpUtils is replaced by an empty page or by an ApiResponse with code -1.
 * Home-screen and list-screen variants wrap the same result in different event classes.
 */
package com.dravetix.position.net.requestInterface;

import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.info.eventbus.GetAddFriendRequestEvent;
import com.dravetix.position.info.eventbus.ProcessRequestFriendEvent;
import com.dravetix.position.net.net.ApiHomeQueryIsFriendResponse;
import com.dravetix.position.net.net.ApiQueryIsFriendResponse;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.HomePagedList;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.PagedList;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.dravetix.position.net.net.common.dto.RequestFriendDto;
import com.dravetix.position.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FriendInterface {

    /**
     * Page size of the pending request query. The subscribers fetch the next page while
     * getTotalPage() >= 200, so the event's totalPage is the number of requests in this page: a
     * full page asks for the next one, a shorter (or empty) page ends the paging.
     */
    private static final int ADD_FRIEND_PAGE_SIZE = 200;

    public static void requestGetAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            // Overwrites whatever page size the caller set on dto.
            PagedList<JPushInfo> page = service().addFriendRequestsToMe(dto.setPageSize(ADD_FRIEND_PAGE_SIZE));
            // On a failed call, an empty PagedList supplies the content, so the event is still
            // posted.
            List<JPushInfo> list = page != null ? page.getContent() : new PagedList<JPushInfo>().getContent();
            EventBus.getDefault().post(new GetAddFriendRequestEvent(list, list.size()));
        });
    }

    public static void processRequestTwoWay(ProcessRequestFriendTwoWayDto dto) {
        AppExecutors.runNetworkIO(() -> {
            service().processFriendRequestTwoWay(dto);
            // Posted whether the call succeeded or returned null; the event carries no result.
            EventBus.getDefault().post(new ProcessRequestFriendEvent());
        });
    }

    /**
     * The only request that posts an ApiResponse (AddFriendPageActivity receives every one).
     */
    public static void requestFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().requestFriend(dto);
            // A null reply becomes an ApiResponse with code -1 and a fixed failure message, so the
            // subscriber always receives one.
            EventBus.getDefault().post(response != null ? response : new ApiResponse(-1, "请求失败，请重试"));
        });
    }

    public static void homeFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            PagedList<UserVO> page = friendPage(dto);
            // friendPage never returns null, so page can be dereferenced; a failed call yields a
            // default PagedList.
            EventBus.getDefault().post(new HomePagedList<>(page.getContent(), page.getTotalPages()));
        });
    }

    public static void friendList(FriendListDto dto) {
        // Posts the PagedList itself; after a failure that is a PagedList built by the no-argument
        // constructor.
        AppExecutors.runNetworkIO(() -> EventBus.getDefault().post(friendPage(dto)));
    }

    public static void isHomeNotFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = isNotFriendResponse(dto);
            // Same check as isNotFriend, but the result is posted as ApiHomeQueryIsFriendResponse,
            // so a different subscriber receives it.
            EventBus.getDefault().post(new ApiHomeQueryIsFriendResponse(response.getCode(), response.getMessage()));
        });
    }

    public static void isNotFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = isNotFriendResponse(dto);
            EventBus.getDefault().post(new ApiQueryIsFriendResponse(response.getCode(), response.getMessage()));
        });
    }

    /**
     * The shared fallback for both friend list variants.
     */
    private static PagedList<UserVO> friendPage(FriendListDto dto) {
        PagedList<UserVO> page = service().friendList(dto);
        return page != null ? page : new PagedList<UserVO>();
    }

    private static ApiResponse isNotFriendResponse(RequestFriendDto dto) {
        ApiResponse response = service().isNotFriend(dto);
        // Code -1 marks a failure decided on the client; the message is the same one requestFriend
        // uses.
        return response != null ? response : new ApiResponse(-1, "请求失败，请重试");
    }

    private static CommonApiService service() {
        // A new proxy is made on every call, and each one forwards to the shared HttpUtils
        // instance.
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
