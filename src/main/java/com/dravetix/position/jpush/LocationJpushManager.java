package com.dravetix.position.jpush;

import android.content.Context;

import com.dravetix.position.data.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.position.data.bean.RequestAskForFriendLocationMsg;
import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.info.SetSharingLocationMsg;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.NoticeManagerUtil;
import com.google.gson.Gson;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

/**
 * Registers the logged-in user on the push channel and turns each custom message into the app's
 * notice: friend request and answer, location request and reply go to the screen in front through
 * NoticeManagerUtil, "sharing off" goes out on EventBus.
 */
public class LocationJpushManager {

    private static final Gson GSON = new Gson();

    public static void registerJpushManager(Context appContext) {
        JPushInterface.init(appContext);
        JPushInterface.setCustomMessageListener((context, message) -> onMessage(message));
        // The alias is the user name, so notices for this user reach this device.
        JPushInterface.setAlias(appContext, 1, CacheUtils.getUserPassword().getUserName());
    }

    /**
     * Called on the main thread.
     */
    private static void onMessage(CustomMessage message) {
        if (message.contentType == null) {
            return;
        }
        NoticeManagerUtil notice = NoticeManagerUtil.getInstance();
        switch (message.contentType) {
            case "FRIEND_REQUEST":
                notice.noticeRequest(GSON.fromJson(message.message, JPushInfo.class));
                break;
            case "FRIEND_ANSWER":
                notice.noticeArrived(GSON.fromJson(message.message, JPushInfo.class));
                break;
            case "LOCATION_REQUEST":
                notice.noticeRequestLocation(GSON.fromJson(message.message, RequestAskForFriendLocationMsg.class));
                break;
            case "LOCATION_REPLY":
                notice.noticeReplyLocation(GSON.fromJson(message.message, ReplyAskForFriendLocationMsg.class));
                break;
            case "SHARING_OFF":
                EventBus.getDefault().post(GSON.fromJson(message.message, SetSharingLocationMsg.class));
                break;
        }
    }
}
