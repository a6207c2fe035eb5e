/*
 * Serializable holder of a user name, read through its getter only.
 */
package com.dravetix.position.data.bean;

import java.io.Serializable;

public class Broadcaster implements Serializable {

    private String username;

    public String getUsername() {
        return username;
    }
}
