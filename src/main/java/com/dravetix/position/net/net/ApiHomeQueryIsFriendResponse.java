package com.dravetix.position.net.net;

/**
 * Answer of FriendInterface.isHomeNotFriend (home screen). Not an ApiResponse, so it never reaches
 * ApiResponse subscribers. 0 = registered and not a friend, 101 = not registered, 102 = friend.
 */
public class ApiHomeQueryIsFriendResponse {

    private final int code;
    private final String message;

    public ApiHomeQueryIsFriendResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }
}
