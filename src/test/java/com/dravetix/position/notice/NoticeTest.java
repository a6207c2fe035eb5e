/*
 * Tests how push notices reach the user. The first test drives the server API as several users. It
 * creates friend and location requests and answers to them. It re-registers the push manager to
 * fetch what is queued for ME, then checks each dialog, the button's effect on the server, the
 * friend list and the screen it opens. The second test calls NoticeManagerUtil directly with
 * recording listeners. It shows that only the most recently bound listener receives notices, and
 * that after it is unbound, the one bound before it receives them.
 */
package com.dravetix.position.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.LocationDetailsActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.data.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.position.data.bean.RequestAskForFriendLocationMsg;
import com.dravetix.position.fragment.FriendListFragment;
import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.jpush.LocationJpushManager;
import com.dravetix.position.util.NoticeManagerUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NoticeTest extends AppTestBase {

    /**
     * Phone numbers of the five users; each test creates the accounts it needs with user().
     */
    private static final String ME = "13800000001", ASKER = "13800000002", TAKER = "13800000003",
            REFUSER = "13800000004", FRIEND = "13800000005";

    /** Registers the push again, which fetches at once what waits for me; then waits for the notice's dialog. */
    private static void push(String dialogText) throws Exception {
        LocationJpushManager.registerJpushManager(org.robolectric.RuntimeEnvironment.getApplication());
        waitUntil(() -> dialogText.equals(dialogText()));
    }

    @Test
    public void eachNoticeReachesTheScreenInFront() throws Exception {
        // user() returns a value passed to api() as the caller, so each request below is made as
        // that user.
        String me = user(ME), asker = user(ASKER), taker = user(TAKER), refuser = user(REFUSER), friend = user(FRIEND);
        befriend(me, FRIEND, friend);
        notices(ME);
        loggedInAs(ME);
        MainActivity main = launchMain();
        FriendListFragment list = new FriendListFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.recycler);
        // Starts with one row, FRIEND, befriended above.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);

        // a friend request to me: accept
        api("requestFriend", asker, "otherUserName", ME, "friendRemark", "");
        push(ASKER + "\t请求添加您为好友，您的位置将会被共享");
        press(1);
        // Accepting is confirmed on the server, not on screen: the loop waits until isNotFriend
        // for ASKER answers code 102.
        waitUntil(() -> api("isNotFriend", me, "otherUserName", ASKER).get("code").getAsInt() == 102);
        // my request accepted: dialog, and the list shows the new friend
        api("requestFriend", me, "otherUserName", TAKER, "friendRemark", "");
        long id = api("addFriendRequestsToMe", taker, "pageIndex", 0).getAsJsonArray("content").get(0)
                .getAsJsonObject().get("id").getAsLong();
        api("processFriendRequestTwoWay", taker, "id", id, "accept", true, "remark", "");
        push(TAKER + "\t同意了您的好友请求，您可在好友列表查看好友位置。");
        // Three rows: FRIEND, ASKER from the accepted request, and TAKER, who accepted ME.
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // my request refused
        api("requestFriend", me, "otherUserName", REFUSER, "friendRemark", "");
        id = api("addFriendRequestsToMe", refuser, "pageIndex", 0).getAsJsonArray("content").get(0)
                .getAsJsonObject().get("id").getAsLong();
        api("processFriendRequestTwoWay", refuser, "id", id, "accept", false, "remark", "");
        push(REFUSER + "\t拒绝了您的好友请求。");
        // a friend asks for my location: allow, the answer goes back with the request code
        notices(FRIEND);
        api("requestGetLocation", friend, "otherUserName", ME, "requestCode", 7);
        push(FRIEND + " 请求获取您的位置，是否允许");
        press(1);
        List<String> replies = new ArrayList<>();
        // Collects FRIEND's notices on every check, so a reply seen on any pass stays in the list
        // and is shown in the failure message.
        waitUntil(() -> {
            replies.add(notices(FRIEND).toString());
            return replies.toString().contains("LOCATION_REPLY");
        });
        // ME's reply must carry agreement true and the same requestCode 7 that FRIEND sent.
        assertTrue(replies.toString(), replies.toString().contains("\"friendUserName\":\"" + ME + "\",\"friendRemark\":\"\",\"agreement\":true,\"requestCode\":7"));
        // a friend answered my location request: look now
        api("requestGetLocation", me, "otherUserName", FRIEND, "requestCode", 9);
        api("replyGetLocation", friend, "friendUserName", ME, "requestCode", 9, "agreement", true);
        push(FRIEND + " 同意了您的查看位置请求，您可以立即查看他的位置");
        press(1);
        // Pressing the dialog button opens the location details screen for FRIEND's phone.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(FRIEND, details.getStringExtra(LocationDetailsActivity.EXTRA_PHONE));
    }

    /** Records which notices reach it. */
    private static class Screen implements NoticeManagerUtil.NoticeNotify {
        final List<String> got = new ArrayList<>();

        @Override
        public void onNoticeArrived(JPushInfo jPushInfo) {
            got.add("answer");
        }

        @Override
        public void onNoticeRequest(JPushInfo jPushInfo) {
            got.add("request");
        }

        @Override
        public void onNoticeRequestLocation(RequestAskForFriendLocationMsg msg) {
            got.add("askLocation");
        }

        @Override
        public void onNoticeReplyLocation(ReplyAskForFriendLocationMsg msg) {
            got.add("replyLocation");
        }
    }

    /**
     * Fires all four kinds of notice once, then drains the main looper so any delivery posted
     * there is done before assertions run.
     */
    private static void sendAll() {
        NoticeManagerUtil n = NoticeManagerUtil.getInstance();
        n.noticeArrived(new JPushInfo());
        n.noticeRequest(new JPushInfo());
        n.noticeRequestLocation(new RequestAskForFriendLocationMsg());
        n.noticeReplyLocation(new ReplyAskForFriendLocationMsg());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeRouting() {
        NoticeManagerUtil n = NoticeManagerUtil.getInstance();
        Screen back = new Screen(), front = new Screen();
        // Notices sent before any listener is bound reach no one and are not kept for later.
        sendAll();
        n.bindNotify(back);
        n.bindNotify(front);
        sendAll();
        // Both are bound, but only front, the latest, receives the four notices.
        assertEquals("[answer, request, askLocation, replyLocation]", front.got.toString());
        assertEquals("[]", back.got.toString());
        n.unBindNotify(front);
        // Unbinding front a second time has no effect; back then receives the next four.
        n.unBindNotify(front);
        sendAll();
        assertEquals(4, back.got.size());
        n.bindNotify(front);
        // Back is now the latest bound and takes all four, bringing it to 8; front stays at 4.
        n.bindNotify(back);
        sendAll();
        assertEquals(8, back.got.size());
        n.unBindNotify(back);
        n.unBindNotify(front);
        sendAll();
        // With both unbound, neither count changes.
        assertEquals(8, back.got.size());
        assertEquals(4, front.got.size());
    }
}
