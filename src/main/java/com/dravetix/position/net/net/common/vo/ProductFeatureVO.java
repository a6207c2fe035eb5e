/*
 * Read-only product feature filled by Gson from productList replies. It pairs a use-limit flag and
 * description with a time-limit flag, a length and a unit.
 */
package com.dravetix.position.net.net.common.vo;

import com.dravetix.position.net.net.constants.ExpireUnit;

/**
 * One feature a product grants: a number of uses and/or a time span.
 */
public class ProductFeatureVO {

    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    private int expireLength;
    /**
     * Parsed as an object with name and desc fields, not as a plain string.
     */
    private ExpireUnit expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnit getExpireUnit() {
        return expireUnit;
    }
}
