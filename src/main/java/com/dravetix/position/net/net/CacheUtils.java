/*
 * Stores the user name, password and last login result in preferences through SharePreferenceUtils
 * under three fixed keys, and reads them back. The login result is kept as a Gson JSON string,
 * which getLoginData parses back into a LoginVO. HttpUtils reads the token from that LoginVO for
 * every request it sends.
 */
package com.dravetix.position.net.net;

import android.text.TextUtils;

import com.dravetix.position.net.net.common.vo.LoginVO;
import com.dravetix.position.util.SharePreferenceUtils;
import com.google.gson.Gson;

/**
 * Saved credentials and the last login result, kept in preferences so they survive restarts.
 */
public class CacheUtils {

    private static final String KEY_USER_NAME = "cache_user_name";
    private static final String KEY_PASSWORD = "cache_password";
    private static final String KEY_LOGIN_DATA = "cache_login_data";

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Passes an empty string as the default for each key; the casts assume String values were
     * stored under these keys.
     */
    public static UserPassword getUserPassword() {
        return new UserPassword((String) SharePreferenceUtils.get(KEY_USER_NAME, ""),
                (String) SharePreferenceUtils.get(KEY_PASSWORD, ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        SharePreferenceUtils.put(KEY_USER_NAME, userName);
        SharePreferenceUtils.put(KEY_PASSWORD, password);
    }

    /**
     * Never null: an empty LoginVO when nothing is cached.
     */
    public static LoginVO getLoginData() {
        String json = (String) SharePreferenceUtils.get(KEY_LOGIN_DATA, "");
        // An empty or missing string skips Gson entirely; fromJson can still return null, for
        // example on the JSON text null, and the next line turns that into a new LoginVO.
        LoginVO vo = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LoginVO.class);
        return vo == null ? new LoginVO() : vo;
    }

    public static void setLoginData(LoginVO loginVO) {
        // A null loginVO hands null to SharePreferenceUtils.put instead of JSON; any other value
        // is stored as Gson JSON that getLoginData can parse back.
        SharePreferenceUtils.put(KEY_LOGIN_DATA, loginVO == null ? null : new Gson().toJson(loginVO));
    }
}
