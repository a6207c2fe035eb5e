/*
 * Keeps, in a singleton, a stack of bound NoticeNotify screens and forwards each push notice to
 * the top entry on the main thread. bindNotify moves a screen to the top and unBindNotify removes
 * it. Each notice method posts a task that looks up the top entry when it runs.
 */
package com.dravetix.position.util;

import android.os.Handler;
import android.os.Looper;

import com.dravetix.position.data.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.position.data.bean.RequestAskForFriendLocationMsg;
import com.dravetix.position.info.JPushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands push notices, on the main thread, to the screen in front: the most recently bound
 * NoticeNotify. Notices arriving while nothing is bound are dropped.
 */
public class NoticeManagerUtil {

    public interface NoticeNotify {
        void onNoticeArrived(JPushInfo jPushInfo);

        void onNoticeRequest(JPushInfo jPushInfo);

        void onNoticeRequestLocation(RequestAskForFriendLocationMsg requestAskForFriendLocationMsg);

        void onNoticeReplyLocation(ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg);
    }

    private static final NoticeManagerUtil INSTANCE = new NoticeManagerUtil();

    /**
     * Ordered by last bind, so the last element is the front screen. Guarded by this object's
     * lock.
     */
    private final List<NoticeNotify> notifies = new ArrayList<>();

    private NoticeManagerUtil() {
    }

    public static NoticeManagerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void bindNotify(NoticeNotify notify) {
        // Removing first keeps each screen only once. Binding A, B, then A again gives [B, A] with
        // A in front; unbinding A then puts B in front.
        notifies.remove(notify);
        notifies.add(notify);
    }

    public synchronized void unBindNotify(NoticeNotify notify) {
        notifies.remove(notify);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private synchronized NoticeNotify front() {
        return notifies.isEmpty() ? null : notifies.get(notifies.size() - 1);
    }

    public void noticeArrived(final JPushInfo info) {
        post(() -> {
            // The front is looked up when the task runs, not when it was posted, so a screen bound
            // or unbound in between decides who receives the notice. An empty stack drops it.
            NoticeNotify notify = front();
            if (notify != null) {
                notify.onNoticeArrived(info);
            }
        });
    }

    public void noticeRequest(final JPushInfo info) {
        post(() -> {
            NoticeNotify notify = front();
            if (notify != null) {
                notify.onNoticeRequest(info);
            }
        });
    }

    public void noticeRequestLocation(final RequestAskForFriendLocationMsg msg) {
        post(() -> {
            NoticeNotify notify = front();
            if (notify != null) {
                notify.onNoticeRequestLocation(msg);
            }
        });
    }

    public void noticeReplyLocation(final ReplyAskForFriendLocationMsg msg) {
        post(() -> {
            NoticeNotify notify = front();
            if (notify != null) {
                notify.onNoticeReplyLocation(msg);
            }
        });
    }
}
