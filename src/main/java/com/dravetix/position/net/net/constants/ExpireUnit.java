package com.dravetix.position.net.net.constants;

/**
 * Unit of a feature's time span, sent as {name, desc}, e.g. {"name":"MONTH","desc":"月"}.
 */
public class ExpireUnit {

    private String name;
    private String desc;

    public String getDesc() {
        return desc;
    }
}
