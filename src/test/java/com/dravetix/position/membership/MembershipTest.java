/*
 * Tests the membership purchase screen against the app's test server. The nested PayTask shadow
 * replaces Alipay's payV2 for the whole class, and the tests steer it through three static flags.
 * openAs resets those flags and waits until the product list is laid out. Each test then picks a
 * product, enters a contact phone and presses pay. It checks what follows: toasts, the progress
 * dialog shown while the app polls the order, the result dialog, VIP status and the features the
 * server recorded.
 */
package com.dravetix.position.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.OpenMembershipActivity;
import com.dravetix.position.adapter.MembershipProductAdapter;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.ValidationUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Every test in this class runs with payV2 answered by ShadowPayTask instead of the stub PayTask.
 */
@Config(shadows = MembershipTest.ShadowPayTask.class)
public class MembershipTest extends AppTestBase {

    /** The payment provider: answers paid (9000) and, when told to, sends the server its payment notice. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * The next payV2 answers paid ("9000") only when this is true; otherwise it answers "6001"
         * with the memo the app shows as a toast.
         */
        static boolean answerPaid;
        /**
         * When true, a paid answer first tells the server the order is paid, so the app finds it
         * settled; when false, the order stays open and the app keeps polling.
         */
        static boolean notify;
        /**
         * Order number of the most recent payV2 call, used by tests that settle or close that
         * order on the server themselves.
         */
        static String lastOrderNo;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) throws Exception {
            // Assumes orderInfo starts with "out_trade_no=" and contains an '&':
            // "out_trade_no=A1&x=y" yields "A1"; with no '&', indexOf gives -1 and substring
            // throws.
            lastOrderNo = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
            Map<String, String> result = new HashMap<>();
            if (!answerPaid) {
                result.put("resultStatus", "6001");
                result.put("memo", "支付未完成");
                return result;
            }
            if (notify) {
                // Called before the result map is returned, so the server already holds the order
                // as paid when the app sees "9000".
                server.payNotify(lastOrderNo);
            }
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /**
     * Creates the user, logs in, resets all three shadow flags and opens the screen; returns only
     * after the products have loaded and the list has a layout.
     */
    private OpenMembershipActivity openAs(String phone) throws Exception {
        user(phone);
        loggedInAs(phone);
        ShadowPayTask.answerPaid = false;
        ShadowPayTask.notify = false;
        ShadowPayTask.lastOrderNo = null;
        OpenMembershipActivity screen = launch(OpenMembershipActivity.class);
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child rows until it is measured and laid out; 1080x1920 leaves
        // room for all three rows, so getChildAt(i) matches adapter position i.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return screen;
    }

    /**
     * Reads the features label of the i-th visible row; this matches adapter position i only while
     * the list is not scrolled.
     */
    private static String features(RecyclerView recycler, int i) {
        return ((TextView) recycler.getChildAt(i).findViewById(R.id.tv_product_features)).getText().toString();
    }

    private static void pay(Activity screen, String contact) {
        ((EditText) screen.findViewById(R.id.etPhone)).setText(contact);
        click(screen, R.id.pay_btn);
    }

    @Test
    public void paidPurchaseMakesUserVip() throws Exception {
        OpenMembershipActivity screen = openAs("13800000001");
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("10次1月会员", features(recycler, 0));
        assertEquals("1年会员", features(recycler, 1));
        assertEquals("永久会员", features(recycler, 2));
        assertFalse(ValidationUtil.isVIP());

        // the billing stand-in answers unpaid
        click(recycler.getChildAt(1));
        MembershipProductAdapter adapter = (MembershipProductAdapter) recycler.getAdapter();
        // Tapping row 1 moves the check mark off row 0, which is checked when the screen opens.
        assertFalse(adapter.getDatas().get(0).isChecked());
        assertTrue(adapter.getDatas().get(1).isChecked());
        pay(screen, "13900000002");
        // The "6001" memo reaches the user as a toast.
        waitUntil(() -> "支付未完成".equals(toast()));

        ShadowPayTask.answerPaid = true;
        ShadowPayTask.notify = true;
        pay(screen, "13900000002");
        waitUntil(() -> "开通成功".equals(dialogText()));
        press(1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ValidationUtil.isVIP());
        // Logs in through the API to get a token, then reads the user's features. The "1年会员"
        // product gives a single feature limited by expiry time, not by amount.
        JsonArray features = api("userFeatures", api("login", null, "userName", "13800000001",
                "password", PASSWORD).getAsJsonObject("data").get("token").getAsString())
                .getAsJsonArray("data");
        assertEquals(1, features.size());
        assertFalse(features.get(0).getAsJsonObject().get("limitAmount").getAsBoolean());
        assertTrue(features.get(0).getAsJsonObject().get("limitExpireTime").getAsBoolean());
    }

    @Test
    public void payRowsByConfigAndContactPhoneCheck() throws Exception {
        // With Alipay disabled, only the WeChat row shows and it is preselected.
        setting("disableAlipay", "true");
        OpenMembershipActivity screen = openAs("13800000001");
        assertEquals(View.GONE, screen.findViewById(R.id.aliyPayContainer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wechatPayContainer).getVisibility());
        assertTrue(((CompoundButton) screen.findViewById(R.id.cbWechat)).isChecked());
        EditText etPhone = screen.findViewById(R.id.etPhone);
        // Seven digits are rejected: a toast appears and the field gets a red frame.
        pay(screen, "1390000");
        assertEquals("请输入联系手机", toast());
        assertEquals(R.drawable.frame_red_background, shadowOf(etPhone.getBackground()).getCreatedFromResId());
        pay(screen, "13900000002");
        // A valid number restores the normal background before the WeChat step fails.
        assertEquals(R.drawable.edittext_background1, shadowOf(etPhone.getBackground()).getCreatedFromResId());
        waitUntil(() -> "未安装微信，支付未完成".equals(toast()));

        // An empty WeChat app id hides the WeChat row, and Alipay becomes the preselected method.
        setting("wxappId", "");
        setting("disableAlipay", "false");
        loggedInAs("13800000001");
        screen = launch(OpenMembershipActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.wechatPayContainer).getVisibility());
        assertTrue(((CompoundButton) screen.findViewById(R.id.cbAliy)).isChecked());
    }

    @Test
    public void emptyProductListOffersRetry() throws Exception {
        // An empty product setting makes loading fail. After the setting becomes "3", pressing the
        // dialog's button reloads, and the list then holds exactly one product.
        setting("products", "");
        user("13800000001");
        loggedInAs("13800000001");
        OpenMembershipActivity screen = launch(OpenMembershipActivity.class);
        waitUntil(() -> "初始化数据失败，请重试！".equals(dialogText()));
        setting("products", "3");
        press(1);
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() == 1);
        // a tap on the pay button now reaches the billing stand-in
        ShadowPayTask.answerPaid = false;
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13900000002");
        View payButton = screen.findViewById(R.id.pay_btn);
        // Sends a raw down/up touch pair at (1,1) instead of calling click, so the tap goes
        // through the view's touch handling.
        long now = SystemClock.uptimeMillis();
        payButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        payButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        waitUntil(() -> "支付未完成".equals(toast()));
    }

    /**
     * Reaches into the server's private "orders" map by reflection and sets the status field of
     * the order under orderNo. A missing field throws NoSuchFieldException; an unknown order
     * number gives a null order and a NullPointerException.
     */
    private static void setOrderStatus(String orderNo, String status) throws Exception {
        Field orders = server.getClass().getDeclaredField("orders");
        orders.setAccessible(true);
        Object order = ((Map<?, ?>) orders.get(server)).get(orderNo);
        Field f = order.getClass().getDeclaredField("status");
        f.setAccessible(true);
        f.set(order, status);
    }

    /**
     * True while the app shows the progress dialog it uses while polling the order.
     */
    private static boolean syncing() {
        return dialog() instanceof ProgressDialog && dialog().isShowing()
                && "正在同步支付数据,请稍后...".equals(shadowOf((ProgressDialog) dialog()).getMessage().toString());
    }

    @Test
    public void orderPolledUntilSettled() throws Exception {
        OpenMembershipActivity screen = openAs("13800000001");
        ShadowPayTask.answerPaid = true;
        pay(screen, "13900000002");
        waitUntil(MembershipTest::syncing);
        // Closing the open order on the server makes the polling app report "交易已关闭" and leaves the
        // user without VIP.
        setOrderStatus(ShadowPayTask.lastOrderNo, "CLOSED");
        waitUntil(() -> "交易已关闭".equals(dialogText()));
        assertFalse(ValidationUtil.isVIP());

        screen = launch(OpenMembershipActivity.class);
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 0);
        pay(screen, "13900000002");
        waitUntil(MembershipTest::syncing);
        // After 200 ms and a drained main looper, the dialog is still up, so an order still open
        // keeps the app polling rather than giving up.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(syncing());
        server.payNotify(ShadowPayTask.lastOrderNo);
        waitUntil(() -> "开通成功".equals(dialogText()));
        assertTrue(ValidationUtil.isVIP());
        // No row was tapped, so the purchase used the preselected first product, "10次1月会员", whose
        // amount is 10.
        assertEquals(10, CacheUtils.getLoginData().getUserFeatures().get(0).getAmount()); // the first, preselected
    }
}
