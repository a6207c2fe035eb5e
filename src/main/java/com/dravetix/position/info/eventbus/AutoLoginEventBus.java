package com.dravetix.position.info.eventbus;

/**
 * Result of the splash screen's login with saved credentials.
 */
public class AutoLoginEventBus {

    private final boolean success;

    public AutoLoginEventBus(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
