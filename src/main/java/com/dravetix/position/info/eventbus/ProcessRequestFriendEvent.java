package com.dravetix.position.info.eventbus;

/**
 * A friend request was answered by me.
 */
public class ProcessRequestFriendEvent {
}
