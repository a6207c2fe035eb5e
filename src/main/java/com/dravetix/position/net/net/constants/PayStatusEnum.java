/*
 * Order payment states that Gson maps from their exact constant names in OrderVO replies; an
 * unknown name parses as null.
 */
package com.dravetix.position.net.net.constants;

public enum PayStatusEnum {
    PENDING,
    PAID,
    REFUNDED,
    CLOSED
}
