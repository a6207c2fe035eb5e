package com.dravetix.position.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetix.position.R;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.dialog.DialogInputPassword;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.fragment.AttributionAddressFragment;
import com.dravetix.position.fragment.MainFragment;
import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.info.eventbus.GetAddFriendRequestEvent;
import com.dravetix.position.info.eventbus.TokenEvent;
import com.dravetix.position.interfaces.OnFragmentInteractionListener;
import com.dravetix.position.jpush.LocationJpushManager;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.DeleteUserBySelfDto;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.dravetix.position.net.net.common.dto.SetSharingLocationDto;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.util.NoticeManagerUtil;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MainFragment.OnFragmentInteractionListener, OnFragmentInteractionListener {
    /**
     * addFriendListPage is the page index sent with the next friend-request query, starting at 0.
     * requestFriendPosition is the index in addFriendList of the next request to show.
     */
    private int addFriendListPage = 0, requestFriendPosition = 0;
    /**
     * Grows across pages and is never cleared, so positions stay valid while the dialog chain
     * runs.
     */
    private List<JPushInfo> addFriendList = new ArrayList<>();
    /**
     * Usernames already answered in this session. A later entry with the same username is skipped
     * without a dialog.
     */
    private List<String> containList = new ArrayList<>();

    private FragmentTransaction fragmentTransaction;
    private MainFragment mainFragment;
    private AttributionAddressFragment attributionAddressFragment;

    private ImageView ivTrackSwitch;

    //bottom
    private LinearLayout bottomLayout;

    private DrawerLayout drawerLayout;

    private FragmentManager fragmentManager;

    /**
     * Set by the home fragment, applied and reset to null the next time the lookup tab is
     * selected.
     */
    private String addressPhone;
    /**
     * Mirrors the server's sharing flag. It picks the switch icon and decides whether a tap asks
     * for confirmation or turns sharing on directly.
     */
    private boolean isSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the requests below, whose friend-request results come back as events.
        EventBus.getDefault().register(this);
        initView();
        initNavView();
        initBottom();
        LocationJpushManager.registerJpushManager(getApplicationContext());
        requestGetAddFriendList();
        requestGetShareApi();
    }

    @Override
    public void onSlideBar() {
        // Toggles the start drawer while respecting lock modes: a drawer locked open is never
        // closed, and one locked closed is never opened. For example, a visible, unlocked drawer
        // closes, and a hidden one that is locked closed stays hidden.
        int lockMode = drawerLayout.getDrawerLockMode(Gravity.START);
        boolean drawerVisible = drawerLayout.isDrawerVisible(Gravity.START);
        if (drawerVisible && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void initNavView() {
        ivTrackSwitch = findViewById(R.id.ivTrackSwitch);
        ivTrackSwitch.setOnClickListener(this);
        findViewById(R.id.aboutRelative).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);//                                 分享
        findViewById(R.id.tvFeedBack).setOnClickListener(this);//                                 投诉
        findViewById(R.id.protocolRelative).setOnClickListener(this);
        findViewById(R.id.privacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvDeleteAccount).setOnClickListener(this);
        View tvLogout = findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);

        TextView tvUserName = findViewById(R.id.tvUserName);
        tvUserName.setText(CacheUtils.getUserPassword().getUserName());

        // The logout entry is hidden when the auto-login config is true, and the config defaults
        // to true when absent.
        boolean autoLogin = CacheUtils.getLoginData().getConfigBoolean("system_auto_login", true);
        tvLogout.setVisibility(autoLogin ? View.GONE : View.VISIBLE);

        TextView tvQQ = findViewById(R.id.tvQQ);
        String qqString = PublicUtil.metadata("CUSTOMER_SERVICE_QQ");
        tvQQ.setText("客服QQ：" + qqString);
        // The customer-service row is hidden when the metadata value is null or blank, even though
        // its text was already set.
        tvQQ.setVisibility(qqString == null || qqString.trim().equals("") ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onHomeFragmentSwitchover(String addressPhone) {
        // Only stores the number. The lookup fragment receives it on the next switch to that tab.
        this.addressPhone = addressPhone;
    }

    private void initBottom() {
        fragmentManager = getSupportFragmentManager();

        // With the friend-list module disabled, the lookup tab ("归属地") opens first instead of the
        // home tab ("首页").
        boolean canFriendList = CacheUtils.getLoginData().getConfigBoolean("enable_module_friend_list", true);
        String defaultTab = canFriendList ? "首页" : "归属地";

        //默认页面
        setTabSelection(defaultTab);
    }

    /**
     * Each fragment is created and added on first selection, then only shown on later visits, so
     * its state survives switching. The tab string doubles as the screen title. An unknown tab
     * just hides everything.
     */
    private void setTabSelection(String tab) {
        fragmentTransaction = fragmentManager.beginTransaction();

        //隐藏所有fragment
        hideFragment(fragmentTransaction);

        setTitle(tab);

        switch (tab) {
            case "首页":
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    fragmentTransaction.add(R.id.fragment_container, mainFragment);
                } else {
                    fragmentTransaction.show(mainFragment);
                }
                break;

            case "归属地":
                if (attributionAddressFragment == null) {
                    // On first creation the pending number goes in through startIntent. On later
                    // visits it is pushed with setPhone and a new lookup, but only when one is
                    // pending.
                    attributionAddressFragment = AttributionAddressFragment.startIntent(addressPhone);
                    fragmentTransaction.add(R.id.fragment_container, attributionAddressFragment);
                } else {
                    fragmentTransaction.show(attributionAddressFragment);

                    if (addressPhone != null) {
                        attributionAddressFragment.setPhone(addressPhone);
                        attributionAddressFragment.seekPhoneAddress();
                    }
                }
                // Cleared so the same number is not looked up again on the next visit to this tab.
                addressPhone = null;
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state was saved,
        // at the cost of the change possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (mainFragment != null) {
            fragmentTransaction.hide(mainFragment);
        }

        if (attributionAddressFragment != null) {
            fragmentTransaction.hide(attributionAddressFragment);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    /**
     * Sends the current page index. requestListEvent increments it before asking for the next
     * page.
     */
    private void requestGetAddFriendList() {
        //获取添加自己为好友列表
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(addFriendListPage));
    }

    @Override
    protected void initView() {
        bottomLayout = findViewById(R.id.bottom_layout);
        drawerLayout = findViewById(R.id.drawerLayout);
    }

    /**
     * Token 失效
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        // Only informs the user. No logout or navigation happens here.
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetAddFriendRequestEvent event) {
        // Each page is appended to addFriendList. If the event's total-page value is 200 or more,
        // the next page is requested and dialogs wait. Otherwise the dialog chain starts. For
        // example, totalPage 200 requests page 1, while totalPage 3 starts showing dialogs. An
        // event with a null list does neither.
        if (event != null) {
            List<JPushInfo> list = event.getjPushInfoList();
            if (list != null) {
                addFriendList.addAll(list);
                if (event.getTotalPage() >= 200) {
                    //获取下一页数据
                    addFriendListPage++;
                    requestGetAddFriendList();
                } else {
                    //显示弹框
                    judgeHasDataAndShowDialog();
                }
            }
        }
    }

    //依次弹出尚未处理的好友请求，跳过已处理的用户
    private void judgeHasDataAndShowDialog() {
        // Stops once the position passes the end of the list. Recursion skips answered usernames.
        // For example, with list [A, B, A], answering A moves to B, and after B the second A is
        // skipped and the position reaches 3, which ends the chain.
        if (addFriendList.size() - 1 >= requestFriendPosition) {
            JPushInfo jPushInfo = addFriendList.get(requestFriendPosition);
            if (containList.contains(jPushInfo.getUserName())) {
                requestFriendPosition++;
                judgeHasDataAndShowDialog();
            } else {
                showRequestFriendDialog(jPushInfo);
            }
        }
    }

    /**
     * Both buttons send the request id with an accept flag, advance the position, record the
     * username and continue the chain. So the next dialog appears only after the current one is
     * answered.
     */
    protected void showRequestFriendDialog(final JPushInfo jPushInfo) {
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context, "提示", jPushInfo.getUserName() + "\t请求添加您为好友，您的位置将会被共享", "同意添加");
        builder.twoButton("拒绝添加").isCancelable();
        builder.listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), true, ""));
                requestFriendPosition++;
                containList.add(jPushInfo.getUserName());
                judgeHasDataAndShowDialog();
            }

            @Override
            public void twoClick() {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), false, ""));
                requestFriendPosition++;
                containList.add(jPushInfo.getUserName());
                judgeHasDataAndShowDialog();
            }
        }).build(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivTrackSwitch:
                // Turning sharing off asks for confirmation first. Turning it on does not.
                if (isSwitch) {
                    DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context, "关闭开放位置", "关闭开放位置后，你的好友将不能查看你的位置信息", "是");
                    builder.twoButton("否").listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            requestSetShareApi(false);
                        }
                    }).build(true);
                } else {
                    requestSetShareApi(true);
                }
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutMeActivity.class));
                break;
            case R.id.tvShare://                                 分享
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.tvFeedBack://                                 投诉
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.protocolRelative:
                AgreementActivity.startActivity(context, false);
                break;
            case R.id.privacyPolicy:
                AgreementActivity.startActivity(context, true);
                break;
            case R.id.tvDeleteAccount:
                // Deletion takes two steps: this confirmation, then a password dialog. That dialog
                // is passed to requestApi so it closes only on success.
                DialogTextViewBuilder.Builder deleteBuilder = new DialogTextViewBuilder.Builder(context, "正在注销账号", "注销账号后，所有该账号的信息将被永久删除，且不能恢复，请您谨慎操作！", "注销");
                deleteBuilder.twoButton("取消")
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                super.oneClick();
                                DialogInputPassword dialogInputPassword = new DialogInputPassword(context);
                                dialogInputPassword.setListener((password, dialogInput) -> {
                                    requestApi(password, dialogInput);
                                });
                                dialogInputPassword.show();
                            }
                        }).build(false);
                break;
            case R.id.tvLogout:
                logoutDialog();
                break;
        }
    }

    //获取开放位置
    private void requestGetShareApi() {
        // The progress indicator is shown on the UI thread and hidden in the posted callback. The
        // blocking service call runs on the new thread.
        showProgress();
        new Thread(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            // The query uses the username from the cached login data. A null response is treated
            // as a transport failure.
            DataResponse<Boolean> apiResponse = service.isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
            runOnUiThread(() -> {
                hideProgress();
                if (apiResponse == null) {
                    ToastUtil.show(context, "请求失败，请重试");
                } else if (apiResponse.success()) {//成功
                    isSwitch = apiResponse.getData();
                    setSwitch();
                } else {
                    ToastUtil.show(context, apiResponse.getMessage());
                }
            });
        }).start();
    }

    //设置开放位置
    private void requestSetShareApi(boolean share) {
        showProgress();
        new Thread(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            ApiResponse apiResponse = service.setShareMyLocation(new SetSharingLocationDto(share));
            runOnUiThread(() -> {
                hideProgress();
                if (apiResponse == null) {
                    ToastUtil.show(context, "请求失败，请重试");
                } else if (apiResponse.success()) {//成功
                    // This flips the local state instead of assigning share. The two agree because
                    // onClick always passes the opposite of isSwitch at the time of the tap.
                    isSwitch = !isSwitch;
                    setSwitch();
                } else {
                    ToastUtil.show(context, apiResponse.getMessage());
                }
            });
        }).start();

    }

    /**
     * Called after every successful read or change, so the icon always matches isSwitch.
     */
    private void setSwitch() {
        int ivRes = isSwitch ? R.drawable.ic_switch_check : R.drawable.ic_switch_default;
        ivTrackSwitch.setImageResource(ivRes);
    }

    /**
     * No progress indicator is shown here. On failure the password dialog stays open for another
     * try, and an empty server message is replaced by a generic one.
     */
    private void requestApi(String password, DialogInputPassword dialogInputPassword) {
        new Thread(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            DeleteUserBySelfDto dto = new DeleteUserBySelfDto(password);
            ApiResponse response = service.deleteUserBySelf(dto);
            runOnUiThread(() -> {
                if (response == null) {
                    ToastUtil.show(context, "请求失败，请重试", Toast.LENGTH_SHORT);
                } else if (response.success()) {
                    dialogInputPassword.dismiss();
                    ToastUtil.show(context, "注销账号成功", Toast.LENGTH_SHORT);
                    logout();
                } else {
                    String msg = response.getMessage().equals("") ? "请求失败，请重试" : response.getMessage();
                    ToastUtil.show(context, msg, Toast.LENGTH_SHORT);
                }
            });
        }).start();
    }

    /**
     * Only the first button logs out. The second just closes the dialog.
     */
    private void logoutDialog() {
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出");
        builder.twoButton("取消").listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                logout();
            }

            @Override
            public void twoClick() {

            }
        }).build(true);
    }

    /**
     * Storing empty credentials matters: LoginActivity auto-submits only when both cached values
     * are non-empty, so the login screen opened here waits for input. Cached coordinates are reset
     * to 0 and the saved "save_time" preference is removed.
     */
    private void logout() {
        BaseApplication.exitApp();
        CacheUtils.setUserNamePassword("", "");
        CacheInteractor interactor = new CacheInteractor(context);
        interactor.setLatitude(0);
        interactor.setLongitude(0);

        SharePreferenceUtils.remove("save_time");

        startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity. The task moves to the background and the activity
        // keeps running.
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds notifications and ends the EventBus subscription started in onCreate, so no
        // events reach the destroyed activity.
        NoticeManagerUtil.getInstance().unBindNotify(this);
        EventBus.getDefault().unregister(this);

        if (mainFragment != null) {
            mainFragment = null;
        }
        if (attributionAddressFragment != null) {
            attributionAddressFragment = null;
        }
    }
}
