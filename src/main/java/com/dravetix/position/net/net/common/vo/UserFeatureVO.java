package com.dravetix.position.net.net.common.vo;

/**
 * A feature the user owns; valid while its limits allow.
 */
public class UserFeatureVO {

    private boolean limitAmount;
    private int amount;
    private boolean limitExpireTime;
    /**
     * Epoch millis.
     */
    private long expireTime;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
