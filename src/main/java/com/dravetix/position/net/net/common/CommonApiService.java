/*
 * Lists the backend operations as methods for HttpUtils.getService to proxy: each method name
 * becomes a URL path and its single optional argument becomes the JSON body. Return types tell
 * Gson how to parse each reply. ApiResponse serves status-only calls, DataResponse carries a typed
 * payload, PagedList carries friend pages, and two dedicated beans cover login and register.
 */
package com.dravetix.position.net.net.common;

import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.net.LoginResponseBean;
import com.dravetix.position.net.RegisterResponseBean;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.BaseDto;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.PagedList;
import com.dravetix.position.net.net.common.dto.AddLocationDto;
import com.dravetix.position.net.net.common.dto.CreateOrderDto;
import com.dravetix.position.net.net.common.dto.DeleteUserBySelfDto;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.IsCityFreeDto;
import com.dravetix.position.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.position.net.net.common.dto.LastLocationDto;
import com.dravetix.position.net.net.common.dto.OrderStatusDto;
import com.dravetix.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.dravetix.position.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.position.net.net.common.dto.ReplyGetLocationDto;
import com.dravetix.position.net.net.common.dto.RequestFriendDto;
import com.dravetix.position.net.net.common.dto.RequestGetLocationDto;
import com.dravetix.position.net.net.common.dto.SendSmsCodeDto;
import com.dravetix.position.net.net.common.dto.SetSharingLocationDto;
import com.dravetix.position.net.net.common.dto.UserPasswordDto;
import com.dravetix.position.net.net.common.vo.LocationHistory;
import com.dravetix.position.net.net.common.vo.OrderVO;
import com.dravetix.position.net.net.common.vo.ProductVO;
import com.dravetix.position.net.net.common.vo.UserFeatureVO;
import com.dravetix.position.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The backend operations; the method name is the operation name. Every call blocks and returns
 * null on failure (see HttpUtils).
 */
public interface CommonApiService {

    /**
     * Takes no argument, so it posts an empty JSON object; the reply's data is a string-to-string
     * map.
     */
    DataResponse<Map<String, String>> getConfig();

    ApiResponse newDeviceUser();

    /**
     * login and both register calls share UserPasswordDto; its three-argument constructor adds the
     * smsCode.
     */
    LoginResponseBean login(UserPasswordDto dto);

    RegisterResponseBean register(UserPasswordDto dto);

    RegisterResponseBean registerWithSmsCode(UserPasswordDto dto);

    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    /**
     * Paged through FriendListDto; FriendInterface always sets the page size to 200 for this call.
     */
    PagedList<JPushInfo> addFriendRequestsToMe(FriendListDto dto);

    ApiResponse processFriendRequestTwoWay(ProcessRequestFriendTwoWayDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    /**
     * Paged with FriendListDto, whose page size stays 10 unless the caller sets another.
     */
    PagedList<UserVO> friendList(FriendListDto dto);

    ApiResponse isNotFriend(RequestFriendDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    ApiResponse updateLocationTime(LastLocationDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    /**
     * The records arrive as a list in data; HistoryInterface posts an empty list when data is
     * missing.
     */
    DataResponse<List<LocationHistory>> locationHistory(QueryLocationHistoryDto dto);

    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    ApiResponse requestGetLocation(RequestGetLocationDto dto);

    ApiResponse replyGetLocation(ReplyGetLocationDto dto);

    /**
     * Takes no argument, like getConfig, so the body sent is {}.
     */
    DataResponse<List<ProductVO>> productList();

    /**
     * createOrder and orderStatus both answer with an OrderVO carrying orderNo, payStatus and
     * payParams.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    /**
     * Sends a plain BaseDto with no fields of its own.
     */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);
}
