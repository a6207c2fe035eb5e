package com.dravetix.position.net;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.common.vo.OrderVO;
import com.dravetix.position.net.net.constants.PayTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Hands an order to the payment SDK of its pay type, for the activity that is paying.
 */
public class PayDao {

    private static final PayDao INSTANCE = new PayDao();

    private Activity activity;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks, so it runs on a worker thread. Returns null when the order is paid (or, for WeChat,
     * handed to the WeChat app, whose result the order status then shows), otherwise the message
     * to show.
     */
    public String pay(OrderVO order, PayTypeEnum payType) {
        Activity activity = this.activity;
        if (activity == null) {
            return "支付失败，请重试";
        }
        if (payType == PayTypeEnum.ALIPAY_APP) {
            Map<String, String> result = new PayTask(activity).payV2(order.getPayParams(), true);
            if ("9000".equals(result.get("resultStatus"))) {
                return null;
            }
            String memo = result.get("memo");
            return TextUtils.isEmpty(memo) ? "支付失败" : memo;
        }
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            return "未安装微信，支付未完成";
        }
        Map<String, String> params = new Gson().fromJson(order.getPayParams(),
                new TypeToken<Map<String, String>>() {}.getType());
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        return api.sendReq(req) ? null : "微信支付未完成";
    }
}
