package com.dravetix.position.info;

/**
 * Posted when userName turns off sharing his location.
 */
public class SetSharingLocationMsg {

    private String userName;

    public SetSharingLocationMsg(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
