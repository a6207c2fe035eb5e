/*
 * Login result that CacheUtils stores as JSON; HttpUtils reads its token. The config getters fall
 * back to the given default when the map or the key is absent.
 */
package com.dravetix.position.net.net.common.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The login result: user, token, the server's config values and the user's features.
 */
public class LoginVO {

    private String userName;
    private String token;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getConfig(String key, String def) {
        if (config == null || !config.containsKey(key)) {
            return def;
        }
        // A key present with a null value returns null, not def.
        return config.get(key);
    }

    public boolean getConfigBoolean(String key, boolean def) {
        if (config == null || !config.containsKey(key)) {
            return def;
        }
        // parseBoolean gives true only for "true" in any letter case; any other text, including
        // null, gives false rather than def.
        return Boolean.parseBoolean(config.get(key));
    }

    public List<UserFeatureVO> getUserFeatures() {
        // Replaces a null list with an empty one kept in the field, so items added to the returned
        // list are seen by later calls.
        if (userFeatures == null) {
            userFeatures = new ArrayList<>();
        }
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
