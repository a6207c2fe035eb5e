/*
 * The three states of a friend request, as JPushInfo.requestStatus carries them.
 */
package com.dravetix.position.info;

public enum AddFriendRequestStatusEnum {
    PENDING,
    ACCEPT,
    DENIED
}
