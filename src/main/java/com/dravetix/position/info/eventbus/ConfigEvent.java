/*
 * Immutable event pairing one of the three type constants with a config map, which the class
 * comment ties to SUCCESS.
 */
package com.dravetix.position.info.eventbus;

import java.util.Map;

/**
 * Server config before login. Type 0 = no network, 1 = request failed, 2 = the map.
 */
public class ConfigEvent {

    public static final int NO_NETWORK = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;

    /**
     * Expected to be NO_NETWORK, FAILED or SUCCESS; the constructor does not check it.
     */
    private final int type;
    private final Map<String, String> map;

    public ConfigEvent(int type, Map<String, String> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
