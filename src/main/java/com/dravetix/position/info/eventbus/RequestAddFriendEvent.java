package com.dravetix.position.info.eventbus;

/**
 * My friend request was accepted: friend lists refresh.
 */
public class RequestAddFriendEvent {
}
