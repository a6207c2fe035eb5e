package com.dravetix.position.net.net;

/**
 * Answer of FriendInterface.isNotFriend (friend list screen). Not an ApiResponse, so it never reaches
 * ApiResponse subscribers. 0 = registered and not a friend, 101 = not registered, 102 = friend.
 */
public class ApiQueryIsFriendResponse extends BaseResponse {

    public ApiQueryIsFriendResponse(int code, String message) {
        super(code, message);
    }
}
