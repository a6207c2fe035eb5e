package com.dravetix.position.info.eventbus;

/**
 * The server refused the token (HTTP 401).
 */
public class TokenEvent {
}
