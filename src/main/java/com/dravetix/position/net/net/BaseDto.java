package com.dravetix.position.net.net;

/**
 * Base of the request bodies; alone it is sent as {}.
 */
public class BaseDto {
}
