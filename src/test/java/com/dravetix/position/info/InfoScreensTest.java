/*
 * Tests the info screens: the share QR code and its share intent, feedback submission, the
 * agreement screen and dialog, the about screen, and the program data beans. qrText reads the
 * share screen's private QRCodeBitmap by reflection and decodes it with ZXing, so the tests check
 * the encoded text rather than pixels. Server settings such as app_download_url are changed before
 * a screen is launched, and the expected texts come from that setup.
 */
package com.dravetix.position.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.AboutMeActivity;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.activity.FeedbackActivity;
import com.dravetix.position.activity.ShareActivity;
import com.dravetix.position.data.bean.Broadcaster;
import com.dravetix.position.data.bean.ProgramBean;
import com.dravetix.position.data.bean.ProgramDetail;
import com.dravetix.position.data.bean.ProgramList;
import com.dravetix.position.data.bean.RankBean;
import com.dravetix.position.dialog.DialogAgreement;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoScreensTest extends AppTestBase {

    /**
     * Waits for the bitmap field to be set, copies its ARGB pixels into a row-major array with
     * stride equal to the width, and decodes them with ZXing; decode throws if no QR code is
     * found.
     */
    private static String qrText(ShareActivity screen) throws Exception {
        Field f = ShareActivity.class.getDeclaredField("QRCodeBitmap");
        f.setAccessible(true);
        waitUntil(() -> f.get(screen) != null);
        Bitmap bitmap = (Bitmap) f.get(screen);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void shareSendsQrCodeOfDownloadUrl() throws Exception {
        user("13800000001");
        loggedInAs("13800000001");
        ShareActivity screen = launch(ShareActivity.class);
        assertEquals("http://localhost:18765/download/position.apk", qrText(screen));

        click(screen, R.id.tvShare);
        // Share first shows a rationale dialog; button 2 declines it, and nothing is started.
        assertEquals("分享App功能中需获取文件读取权限，用于分享二维码给好友", dialogText());
        press(2);
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, R.id.tvShare);
        // Button 1 accepts it, and the screen then asks for WRITE_EXTERNAL_STORAGE at runtime.
        press(1);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric does not call back on its own, so the grant is recorded on the shadow and
        // the result is delivered by hand, with a granted code for each slot.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image Uri has the MediaStore authority, so the QR image was written through
        // MediaStore.
        assertEquals(MediaStore.AUTHORITY, image.getAuthority());
    }

    @Test
    public void shareWithoutDownloadUrlUsesAppName() throws Exception {
        // A download URL of only a space counts as missing, and the QR code then holds the app
        // name.
        setting("app_download_url", " ");
        user("13800000001");
        loggedInAs("13800000001");
        assertEquals("好友定位", qrText(launch(ShareActivity.class)));
    }

    @Test
    public void feedbackRefusesEmptyThenThanks() {
        // a screen below has already shown its own loading dialog
        FeedbackActivity below = launch(FeedbackActivity.class);
        ((EditText) below.findViewById(R.id.etContent)).setText("旧的意见");
        click(below, R.id.tvConfirm);
        // 700 ms of looper time is enough for a submission to complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        FeedbackActivity screen = launch(FeedbackActivity.class);
        EditText content = screen.findViewById(R.id.etContent);
        // Whitespace-only input is refused with a toast, so it is trimmed before the empty check.
        content.setText("   ");
        click(screen, R.id.tvConfirm);
        assertEquals("请输入你的意见反馈", toast());
        content.setText("地图加载太慢");
        click(screen, R.id.tvConfirm);
        assertTrue(dialog() instanceof ProgressDialog && dialog().isShowing());
        // The progress dialog must belong to the new screen, not to the one below that showed its
        // own earlier.
        assertEquals(screen, ((ContextWrapper) dialog().getContext()).getBaseContext());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Once the submission completes, the dialog is gone, the field is cleared and the thanks
        // toast shows.
        assertFalse(dialog().isShowing());
        assertEquals("", content.getText().toString());
        assertEquals("提交成功，感谢您的建议。", toast());
    }

    @Test
    public void agreementPagesAndOkOnlyWhenTicked() throws Exception {
        AgreementActivity screen = launch(AgreementActivity.class);
        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView));
        assertEquals("file:///android_asset/protocol.html", web.getLastLoadedUrl());
        // DuanZiObject is the name the page uses to reach the bridge object.
        Object bridge = web.getJavascriptInterface("DuanZiObject");
        String page;
        try (InputStream in = app.getAssets().open("protocol.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // every getter the page calls answers from the bridge
        Matcher call = Pattern.compile("fill\\('\\w+', '(\\w+)'\\)").matcher(page);
        List<String> values = new ArrayList<>();
        while (call.find()) {
            Method getter = bridge.getClass().getMethod(call.group(1));
            assertTrue(getter.isAnnotationPresent(JavascriptInterface.class));
            values.add((String) getter.invoke(bridge));
        }
        // The values come in the order the page calls them: app name, studio name and a contact
        // number.
        assertEquals(Arrays.asList("好友定位", "好友定位软件工作室", "10000"), values);

        Button ok = screen.findViewById(R.id.bt_ok);
        // OK stays disabled until the cbProtocol box is ticked; pressing it then finishes the
        // screen.
        assertFalse(ok.isEnabled());
        click(screen, R.id.cbProtocol);
        assertTrue(ok.isEnabled());
        click(ok);
        assertTrue(screen.isFinishing());

        // The isPrivacy extra switches the title and loads a remote https page whose query carries
        // the same three values as the bridge.
        AgreementActivity privacy = Robolectric.buildActivity(AgreementActivity.class,
                new Intent(app, AgreementActivity.class).putExtra("isPrivacy", true)).setup().get();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.toolbar_title)).getText().toString());
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("?n=好友定位&gs=好友定位软件工作室&qq=10000"));
    }

    @Test
    public void agreementDialogCallsBack() {
        AboutMeActivity host = launch(AboutMeActivity.class);
        List<String> calls = new ArrayList<>();
        DialogAgreement.OnClickListener listener = new DialogAgreement.OnClickListener() {
            @Override
            public void onOk() {
                calls.add("ok");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // The second argument picks the page: 0 loads the local user agreement, 1 the privacy
        // policy.
        DialogAgreement user = new DialogAgreement(host, 0).setListener(listener);
        user.show();
        assertEquals("file:///android_asset/protocol.html",
                shadowOf((WebView) user.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) user.findViewById(R.id.toolbar_title)).getText().toString());
        // tvConfirm calls onOk and tvReject calls onCancel, and each dismisses its dialog; calls
        // shows exactly one of each, in that order.
        click(user.findViewById(R.id.tvConfirm));
        assertFalse(user.isShowing());
        DialogAgreement privacy = new DialogAgreement(host, 1).setListener(listener);
        privacy.show();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.toolbar_title)).getText().toString());
        click(privacy.findViewById(R.id.tvReject));
        assertFalse(privacy.isShowing());
        assertEquals(Arrays.asList("ok", "cancel"), calls);
    }

    @Test
    public void aboutShowsIconAndVersion() {
        AboutMeActivity screen = launch(AboutMeActivity.class);
        assertEquals("V1.0.0", ((TextView) screen.findViewById(R.id.tvVersionName)).getText().toString());
        ImageView icon = screen.findViewById(R.id.ivIcon);
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dataBeans() throws Exception {
        // Waits while the time is 00:00:00 or at or after 23:59:58, so "now" lies strictly inside
        // the 00:00:00..23:59:59 window and midnight does not pass during the checks.
        while (LocalTime.now().toSecondOfDay() == 0 || LocalTime.now().toSecondOfDay() >= 86398) {
            Thread.sleep(500);
        }
        Gson gson = new Gson();
        // Start equals end, a zero-length window that never contains now.
        ProgramBean empty = gson.fromJson("{\"start_time\":\"12:00:00\",\"end_time\":\"12:00:00\"}", ProgramBean.class);
        ProgramBean allDay = gson.fromJson("{\"start_time\":\"00:00:00\",\"end_time\":\"23:59:59\"}", ProgramBean.class);
        ProgramList list = new ProgramList();
        list.setNow(Arrays.asList(empty, allDay, empty));
        // The position is the index of the first bean whose window holds now: here 1, the all-day
        // bean.
        assertEquals(1, list.getNowPlayingPosition());
        assertEquals(allDay, list.getNowProgramBean());
        list.setNow(Arrays.asList(empty, empty));
        // With no match, the static form gives 0 while getNowProgramBean gives null.
        assertEquals(0, ProgramList.getNowPlayingPosition(list.getNow()));
        assertNull(list.getNowProgramBean());
        // A bean without times does not stop the scan; the all-day bean after it is still found at
        // 1.
        ProgramBean noTimes = gson.fromJson("{}", ProgramBean.class);
        list.setNow(Arrays.asList(noTimes, allDay));
        assertEquals(1, list.getNowPlayingPosition());

        ProgramDetail detail = new ProgramDetail();
        detail.setBroadcasters(new ArrayList<>());
        // An empty broadcaster list gives a placeholder; otherwise usernames are joined by commas
        // in list order.
        assertEquals("未知", detail.getPlayer());
        Broadcaster a = gson.fromJson("{\"username\":\"小王\"}", Broadcaster.class);
        Broadcaster b = gson.fromJson("{\"username\":\"小李\"}", Broadcaster.class);
        detail.setBroadcasters(Arrays.asList(a, b));
        assertEquals("小王,小李", detail.getPlayer());

        RankBean rank = new RankBean();
        rank.setTop_category_title("音乐台");
        // Without a rank, a placeholder is returned; once the rank is set to 3, the text ends with
        // that number.
        assertEquals("暂无排名", rank.getRank());
        rank.setTop_category_play_w_rank(3);
        assertEquals("音乐类电台排名3", rank.getRank());
    }
}
