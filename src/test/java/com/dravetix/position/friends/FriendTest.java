/*
 * Exercises the friend screens against the test server: adding a friend by phone number, paging
 * and querying the friend list, and the location-type popup. Each test creates accounts with
 * user(), logs in as ME, launches a screen under Robolectric, and then checks toasts, dialogs, the
 * next started activity and what the server holds. Adding and querying without VIP send the user
 * to OpenMembershipActivity. vip() upgrades the same account partway through a test, so the same
 * screen can then be checked reaching the server. The paging checks expect ten rows per page: 12
 * friends load as 10 and then 12, and 20 friends load as 10 and then 20.
 */
package com.dravetix.position.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.AddFriendPageActivity;
import com.dravetix.position.activity.LocationDetailsActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.OpenMembershipActivity;
import com.dravetix.position.dialog.SelectLocationTypePopupWindow;
import com.dravetix.position.fragment.FriendListFragment;
import com.dravetix.position.net.requestInterface.LoginInterface;
import com.dravetix.position.util.ValidationUtil;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FriendTest extends AppTestBase {

    /**
     * Phone number of the logged-in user in every test; the add page also checks input against it
     * to refuse adding oneself.
     */
    private static final String ME = "13800000001";

    /** A paid order on the server, then a login that brings its features, as the program does it. */
    private void vip(String token) throws Exception {
        // The VIP flag reaches the client only through a login, so the order is recorded first and
        // the login repeated; waitUntil polls because the flag may be set only after Login
        // returns.
        paid(token, "3");
        LoginInterface.Login(ME, PASSWORD);
        waitUntil(ValidationUtil::isVIP);
    }

    /**
     * Pops the next started activity and returns "class:extra", or null if none was started; a
     * missing extra prints as "null", so a bare membership start gives
     * "...OpenMembershipActivity:null".
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The extra key is "phone" when the intent has one, else EXTRA_PHONE, so one helper covers
        // both the add page and the details page.
        return i == null ? null : i.getComponent().getClassName() + ":" + i.getStringExtra(i.hasExtra("phone") ? "phone" : LocationDetailsActivity.EXTRA_PHONE);
    }

    @Test
    public void addFriendChecksInputThenSendsRequest() throws Exception {
        String token = user(ME);
        // friendToken is used later to read and accept, as the friend, the request this test
        // sends.
        String friendToken = user("13800000002");
        loggedInAs(ME);
        AddFriendPageActivity page = launch(AddFriendPageActivity.class);
        EditText phone = page.findViewById(R.id.etPhone);
        // Validation runs in a fixed order: empty, then malformed (seven digits here), then own
        // number, and only then the membership gate.
        click(page, R.id.btAdd);
        assertEquals("请输入朋友手机号码", toast());
        phone.setText("1380000");
        click(page, R.id.btAdd);
        assertEquals("请输入正确的手机号码", toast());
        phone.setText(ME);
        click(page, R.id.btAdd);
        assertEquals("不能添加自己为好友", toast());
        phone.setText("13800000002");
        click(page, R.id.btAdd);
        // A valid friend number without VIP sends nothing and opens the membership page instead.
        assertEquals(OpenMembershipActivity.class.getName() + ":null", next(page));

        vip(token);
        // This number was never registered with user(), so the server answer makes the page reveal
        // tvNotInstall instead of finishing.
        phone.setText("13900000009");
        click(page, R.id.btAdd);
        waitUntil(() -> page.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);
        // The spaces around the number must be trimmed before validation, or this request would be
        // refused as malformed.
        phone.setText(" 13800000002 ");
        ((EditText) page.findViewById(R.id.etName)).setText("Bob");
        click(page, R.id.btAdd);
        waitUntil(page::isFinishing);
        assertEquals("发送请求成功", toast());
        // The friend's incoming requests must hold exactly one entry, from ME, so the earlier
        // refused attempts sent nothing.
        JsonArray requests = api("addFriendRequestsToMe", friendToken, "pageIndex", 0, "pageSize", 10)
                .getAsJsonArray("content");
        assertEquals(1, requests.size());
        assertEquals(ME, requests.get(0).getAsJsonObject().get("userName").getAsString());
        api("processFriendRequestTwoWay", friendToken, "id", requests.get(0).getAsJsonObject().get("id").getAsLong(),
                "accept", true);
        // After a two-way accept, the name typed into etName shows up as friendRemark on ME's
        // side.
        assertEquals("Bob", api("friendList", token, "pageIndex", 0).getAsJsonArray("content").get(0)
                .getAsJsonObject().get("friendRemark").getAsString());
    }

    /**
     * commitNow attaches the fragment at once, so getView() is non-null when the caller reads it.
     */
    private FriendListFragment hostList(MainActivity main) {
        FriendListFragment list = new FriendListFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, list).commitNow();
        return list;
    }

    /** Pulls the list (up to load more, or down to refresh) as a finger would; false when it is off. */
    private static boolean pull(SmartRefreshLayout layout, boolean more) {
        boolean started = more ? layout.autoLoadMore() : layout.autoRefresh();
        // One second of main-looper time lets the pull animation run and the load it starts get
        // under way before the caller checks rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started;
    }

    @Test
    public void friendListPagesQueriesAndAdds() throws Exception {
        String token = user(ME);
        // i runs 10..21, so 12 friends 13800000010..13800000021: one full page of 10 and a second
        // page of 2.
        for (int i = 10; i < 22; i++) {
            String phone = "138000000" + i;
            befriend(token, phone, user(phone));
        }
        notices(ME); // their ACCEPT notices would refresh the list under the paging steps (see friendListPagingRules)
        // A registered user who is not a friend, used below to reach the "not a friend" dialog.
        user("13900000001");
        loggedInAs(ME);
        MainActivity main = launchMain();
        FriendListFragment list = hostList(main);
        // the list comes back from the back stack with a new view
        throughBackStack(main);
        RecyclerView rows = list.getView().findViewById(R.id.recycler);
        SmartRefreshLayout refresh = list.getView().findViewById(R.id.swipeToLoadLayout);
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        // Load-more starts while a second page exists; once all 12 rows are in, it is refused.
        assertTrue(pull(refresh, true));
        waitUntil(() -> rows.getAdapter().getItemCount() == 12);
        // Lets the finished load settle before the next pull, so the refusal below comes from the
        // list having no more data and not from a load still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pull(refresh, true));
        // Row 0 is 13800000010, the first friend added.
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(LocationDetailsActivity.class.getName() + ":13800000010", next(main));

        EditText phone = list.getView().findViewById(R.id.etPhone);
        phone.setText("1390000");
        click(list.getView().findViewById(R.id.tvQuery));
        assertEquals("请输入正确的手机号码", toast());
        phone.setText("13900000001");
        click(list.getView().findViewById(R.id.tvQuery));
        // With a valid number, both the query and the add button are still sent to the membership
        // page until the user is VIP.
        assertEquals(OpenMembershipActivity.class.getName() + ":null", next(main));
        click(list.getView().findViewById(R.id.addFriend));
        assertEquals(OpenMembershipActivity.class.getName() + ":null", next(main));

        vip(token);
        click(list.getView().findViewById(R.id.tvQuery));
        waitUntil(() -> "请先添加对方未好友".equals(dialogText()));
        // Button 1 of the not-a-friend dialog opens the add page with the queried number filled
        // in.
        press(1);
        assertEquals(AddFriendPageActivity.class.getName() + ":13900000001", next(main));
        phone.setText("13900000002");
        click(list.getView().findViewById(R.id.tvQuery));
        // 13900000002 was never registered, so the query gets the not-installed dialog instead.
        waitUntil(() -> dialogText().startsWith("对方还未使用本软件"));
        phone.setText("13800000015");
        click(list.getView().findViewById(R.id.tvQuery));
        // A friend's number opens their details only after a server round trip, so the test waits
        // for the start before popping it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LocationDetailsActivity.class.getName() + ":13800000015", next(main));
        click(list.getView().findViewById(R.id.addFriend));
        press(1);
        // Opened from the list's add button, the page gets an empty phone extra, hence nothing
        // after the colon.
        assertEquals(AddFriendPageActivity.class.getName() + ":", next(main));
    }

    @Test
    public void friendListPagingRules() throws Exception {
        String token = user(ME);
        loggedInAs(ME);
        MainActivity main = launchMain();
        FriendListFragment list = hostList(main);
        View addContainer = list.getView().findViewById(R.id.addContainer);
        SmartRefreshLayout refresh = list.getView().findViewById(R.id.swipeToLoadLayout);
        // With no friends, the add prompt is shown, the list is hidden and load-more is off.
        waitUntil(() -> addContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());
        assertFalse(pull(refresh, true));
        // Each accepted request pushes an ACCEPT notice that refreshes the list whenever the push
        // client polls, which would reset the page under the paging steps below.
        stopPush();
        // i runs 10..29: 20 friends, exactly two full pages.
        for (int i = 10; i < 30; i++) {
            String phone = "138000000" + i;
            befriend(token, phone, user(phone));
        }
        RecyclerView rows = list.getView().findViewById(R.id.recycler);
        // With push stopped, nothing refreshes the list by itself, so the test asks for the first
        // page.
        list.refresh();
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, addContainer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pull(refresh, true));
        waitUntil(() -> rows.getAdapter().getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After exactly two full pages, load-more is refused; a pull-down refresh drops back to
        // one page of 10 and turns load-more back on.
        assertFalse(pull(refresh, true));
        assertTrue(pull(refresh, false));
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pull(refresh, true));
    }

    @Test
    public void locationTypePopupCallsItsListener() throws Exception {
        user(ME);
        loggedInAs(ME);
        Activity host = launch(com.dravetix.position.activity.AboutMeActivity.class);
        List<String> calls = new ArrayList<>();
        // The popup is anchored to the toolbar title; the listener records each callback in order
        // so the item-to-callback mapping can be checked.
        SelectLocationTypePopupWindow popup = new SelectLocationTypePopupWindow(host)
                .setClickView(host.findViewById(R.id.toolbar_title))
                .setOnItemClickListener(new SelectLocationTypePopupWindow.OnItemClickListener() {
                    @Override
                    public void onLocationClick() {
                        calls.add("locate");
                    }

                    @Override
                    public void onAddressClick() {
                        calls.add("region");
                    }
                });
        popup.show();
        assertTrue(popup.isShowing());
        // the x worked out from the anchor's left edge is counted from the screen's left edge
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView()
                .getLayoutParams();
        assertEquals(Gravity.LEFT, window.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Picking an item dismisses the popup, so it is shown again before the second item;
        // menu_item1 maps to onLocationClick and menu_item2 to onAddressClick.
        click(popup.getContentView().findViewById(R.id.menu_item1));
        assertFalse(popup.isShowing());
        popup.show();
        click(popup.getContentView().findViewById(R.id.menu_item2));
        assertEquals("[locate, region]", calls.toString());
    }
}
