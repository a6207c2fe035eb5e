package com.dravetix.position.util;

import android.content.Context;
import android.text.TextUtils;

import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.common.vo.UserFeatureVO;

import java.util.List;
import java.util.regex.Pattern;

public class ValidationUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern LETTERS_AND_DIGITS = Pattern.compile("^[A-Za-z0-9]*$");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * True when any character is not a letter or a digit.
     */
    public static boolean hasSpecialCharacter(String text) {
        return text != null && !LETTERS_AND_DIGITS.matcher(text).matches();
    }

    /**
     * Checks the input as typed and shows its own toast when it is refused.
     */
    public static boolean isInputPhoneSucceed(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(context, "请输入手机号码");
            return false;
        }
        if (!isPhone(phone)) {
            ToastUtil.showShort(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * The purchase gate: the cached user holds at least one feature that has neither expired nor
     * been used up.
     */
    public static boolean isVIP() {
        List<UserFeatureVO> features = CacheUtils.getLoginData().getUserFeatures();
        if (features == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (UserFeatureVO f : features) {
            if (f == null) {
                continue;
            }
            boolean timeOk = !f.isLimitExpireTime() || f.getExpireTime() > now;
            boolean amountOk = !f.isLimitAmount() || f.getAmount() > 0;
            if (timeOk && amountOk) {
                return true;
            }
        }
        return false;
    }
}
