/*
 * Runs the main screen: a bottom tab bar, a side drawer, and one fragment container whose tabs are
 * shown or hidden by their label text. onCreate must call initView before initNavView and
 * initBottom, because both use the views it looks up, and EventBus is registered before the first
 * friend-list request so the reply events can arrive. Pending friend requests come in pages: each
 * GetAddFriendRequestEvent appends its list and then either asks for the next page or starts the
 * dialog queue. The queue shows one accept/reject dialog at a time, and each answer moves on to
 * the next request. onResume reselects a tab every time, and onDestroy undoes the registrations
 * made in onCreate.
 */
package com.dravetix.position.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetix.position.R;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.fragment.AttributionAddressFragment;
import com.dravetix.position.fragment.MainFragment;
import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.info.eventbus.GetAddFriendRequestEvent;
import com.dravetix.position.info.eventbus.TokenEvent;
import com.dravetix.position.interfaces.OnFragmentInteractionListener;
import com.dravetix.position.jpush.LocationJpushManager;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.util.NoticeManagerUtil;
import com.dravetix.position.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainBottomMenuActivity extends BaseActivity implements MainFragment.OnFragmentInteractionListener, OnFragmentInteractionListener {

    private LinearLayout bottomLayout;
    private DrawerLayout drawerLayout;

    private MainFragment mainFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private AttributionAddressFragment attributionAddressFragment;

    private String addressPhone;
    /**
     * Zero-based index of the next page to request; requestListEvent raises it before each
     * follow-up request.
     */
    private int addFriendListPage = 0;
    /**
     * Index into addFriendList of the next request to show. It only grows, so an answered request
     * is never shown again.
     */
    private int requestFriendPosition = 0;
    private List<JPushInfo> addFriendList = new ArrayList<>();
    /**
     * User names already answered in this session, so repeated entries for the same user are
     * skipped.
     */
    private List<String> containList = new ArrayList<>();

    /**
     * Defaults only; initBottom replaces these three arrays, which must stay the same length and
     * in the same order as the tab views.
     */
    private String[] itemText = {"首页", "归属地"};
    private int[] normalDrawable = {R.mipmap.bottom_menu_1, R.mipmap.bottom_menu_3};
    private int[] selectDrawable = {R.mipmap.bottom_menu_1_1, R.mipmap.bottom_menu_3_1};

    /**
     * Index of the selected tab, or -1 before any selection; onResume falls back to tab 0 for -1.
     */
    private int currentClick = -1;

    @Override
    protected int layoutId() {
        return R.layout.activity_main_bottom_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        initNavView();
        initBottom();
        LocationJpushManager.registerJpushManager(this.getApplicationContext());
        requestGetAddFriendList();
    }

    @Override
    public void onSlideBar() {
        // Toggles the start drawer but respects lock modes: a drawer locked open is never closed,
        // and one locked closed is never opened.
        int lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void initNavView() {
        findViewById(R.id.aboutRelative).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
        findViewById(R.id.tvFeedBack).setOnClickListener(this);
        findViewById(R.id.protocolRelative).setOnClickListener(this);
        findViewById(R.id.privacyPolicy).setOnClickListener(this);
        View tvLogout = findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);

        ((TextView) findViewById(R.id.tvUserName)).setText(CacheUtils.getUserPassword().getUserName());
        // The logout entry is hidden when the "system_auto_login" config flag is true, which is
        // also the default.
        boolean autoLogin = CacheUtils.getLoginData().getConfigBoolean("system_auto_login", true);
        tvLogout.setVisibility(autoLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onHomeFragmentSwitchover(String phone) {
        // Kept until setTabSelection uses it, so the location tab opens with this phone number and
        // then clears it.
        addressPhone = phone;
        setCurrentClick("归属地");
    }

    private void initBottom() {
        // With the friend-list module disabled, only the location tab is built, so index 0 and
        // onResume's default tab become "归属地".
        boolean friendListEnable = CacheUtils.getLoginData().getConfigBoolean("enable_module_friend_list", true);
        if (friendListEnable) {
            itemText = new String[]{"首页", "归属地"};
            normalDrawable = new int[]{R.mipmap.bottom_menu_1, R.mipmap.bottom_menu_3};
            selectDrawable = new int[]{R.mipmap.bottom_menu_1_1, R.mipmap.bottom_menu_3_1};
        } else {
            itemText = new String[]{"归属地"};
            normalDrawable = new int[]{R.mipmap.bottom_menu_3};
            selectDrawable = new int[]{R.mipmap.bottom_menu_3_1};
        }
        fragmentManager = getSupportFragmentManager();
        for (int i = 0, length = itemText.length; i < length; i++) {
            View view = View.inflate(this, R.layout.home_menu_layout, null);
            // A width of 0 with weight 1 makes every tab take an equal share of the bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(normalDrawable[i]);
            ((TextView) view.findViewById(R.id.itemText)).setText(itemText[i]);
            bottomLayout.addView(view, layoutParams);
            // The tag is the tab label; setCurrentClick and setTabSelection find tabs by this
            // text, not by position.
            view.setTag(itemText[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentClick((String) v.getTag());
                }
            });
        }
    }

    /**
     * Assumes child i of bottomLayout is the tab built from index i of the arrays, so bottomLayout
     * must hold only these tab views, in order.
     */
    private void setImageViewAndTextChoice(int number) {
        for (int i = 0; i < normalDrawable.length; i++) {
            if (number == i) {
                ((ImageView) bottomLayout.getChildAt(i).findViewById(R.id.itemImage)).setImageResource(selectDrawable[i]);
                ((TextView) bottomLayout.getChildAt(i).findViewById(R.id.itemText)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                ((ImageView) bottomLayout.getChildAt(i).findViewById(R.id.itemImage)).setImageResource(normalDrawable[i]);
                ((TextView) bottomLayout.getChildAt(i).findViewById(R.id.itemText)).setTextColor(getResources().getColor(R.color.color_a5a5a5));
            }
        }
    }

    /**
     * Counts up until the label matches, giving its index. If the label is missing, number ends at
     * itemText.length, so no tab is highlighted: with only {"归属地"}, the tag "首页" gives 1.
     * setTabSelection still runs for that label.
     */
    private void setCurrentClick(String tag) {
        int number = 0;
        for (String text : itemText) {
            if (text.equals(tag)) {
                break;
            } else {
                number++;
            }
        }
        setImageViewAndTextChoice(number);
        setTabSelection(tag);
        currentClick = number;
    }

    private void setTabSelection(String tab) {
        // A new transaction on every selection: all existing fragments are hidden first, so only
        // the chosen one stays visible.
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragment(fragmentTransaction);
        setTitle(tab);
        switch (tab) {
            case "首页":
                // The fragment is created and added only on its first selection; later selections
                // show the same instance, which keeps its state.
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    fragmentTransaction.add(R.id.fragment_container, mainFragment);
                } else {
                    fragmentTransaction.show(mainFragment);
                }
                break;
            case "归属地":
                if (attributionAddressFragment == null) {
                    // On first creation the pending phone goes through the factory; on later
                    // selections it goes through setPhone and seekPhoneAddress, but only when a
                    // phone is pending.
                    attributionAddressFragment = AttributionAddressFragment.startIntent(addressPhone);
                    fragmentTransaction.add(R.id.fragment_container, attributionAddressFragment);
                } else {
                    fragmentTransaction.show(attributionAddressFragment);
                    if (addressPhone != null) {
                        attributionAddressFragment.setPhone(addressPhone);
                        attributionAddressFragment.seekPhoneAddress();
                    }
                }
                // Cleared on both paths so that plain tab clicks or onResume do not search the
                // same number again.
                addressPhone = null;
                break;
        }
        // commitAllowingStateLoss lets this run even after the state is saved; such a change can
        // be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (attributionAddressFragment != null) {
            transaction.hide(attributionAddressFragment);
        }
    }

    /**
     * Asks for the page in addFriendListPage; requestListEvent continues paging from its replies.
     */
    private void requestGetAddFriendList() {
        FriendListDto friendListDto = new FriendListDto().setPageIndex(addFriendListPage);
        FriendInterface.requestGetAddFriendList(friendListDto);
    }


    @Override
    protected void initView() {
        bottomLayout = findViewById(R.id.bottom_layout);
        drawerLayout = findViewById(R.id.drawerLayout);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetAddFriendRequestEvent event) {
        // Null events or lists are ignored, leaving the page, list and queue position unchanged.
        if (event == null) return;
        List<JPushInfo> jPushInfoList = event.getjPushInfoList();
        if (jPushInfoList == null) return;
        addFriendList.addAll(jPushInfoList);
        int totalPage = event.getTotalPage();
        // While the reported totalPage is 200 or more, the next page is requested and no dialog is
        // shown yet. Otherwise the gathered list starts the dialog queue.
        if (totalPage >= 200) {
            addFriendListPage++;
            requestGetAddFriendList();
        } else {
            judgeHasDataAndShowDialog();
        }
    }

    private void judgeHasDataAndShowDialog() {
        // Stops when the position is past the end: with 3 entries and position 3, 2 < 3 returns.
        if (addFriendList.size() - 1 < requestFriendPosition) return;
        final JPushInfo jPushInfo = addFriendList.get(requestFriendPosition);
        // Already-answered users are skipped by moving on and recursing, so one call shows at most
        // one dialog.
        if (containList.contains(jPushInfo.getUserName())) {
            requestFriendPosition++;
            judgeHasDataAndShowDialog();
        } else {
            showRequestFriendDialog(jPushInfo);
        }
    }

    protected void showRequestFriendDialog(final JPushInfo jPushInfo) {
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context, "提示", jPushInfo.getUserName() + "\t请求添加您为好友，您的位置将会被共享", "同意添加").twoButton("拒绝添加").isCancelable();
        builder.listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                // The first button accepts (true) and the second rejects (false). Both paths then
                // advance the position, record the user and show the next pending request.
                ProcessRequestFriendTwoWayDto processRequestFriendTwoWayDto = new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), true, "");
                FriendInterface.processRequestTwoWay(processRequestFriendTwoWayDto);
                requestFriendPosition++;
                containList.add(jPushInfo.getUserName());
                judgeHasDataAndShowDialog();
            }

            @Override
            public void twoClick() {
                ProcessRequestFriendTwoWayDto processRequestFriendTwoWayDto = new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), false, "");
                FriendInterface.processRequestTwoWay(processRequestFriendTwoWayDto);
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
            case R.id.tvShare:
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutMeActivity.class));
                break;
            case R.id.tvFeedBack:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.privacyPolicy:
                AgreementActivity.startActivity(context, true);
                break;
            case R.id.protocolRelative:
                AgreementActivity.startActivity(context, false);
                break;
            case R.id.tvLogout:
                logoutDialog();
                break;
        }
    }

    private void logoutDialog() {
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出").twoButton("取消");
        builder.listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                // Logout order: exitApp first, then stored credentials set to empty, cached
                // latitude and longitude set to 0, "save_time" removed, and finally the login
                // screen started.
                BaseApplication.exitApp();
                CacheUtils.setUserNamePassword("", "");
                CacheInteractor interactor = new CacheInteractor(context);
                interactor.setLatitude(0);
                interactor.setLongitude(0);
                SharePreferenceUtils.remove("save_time");
                startActivity(new Intent(context, LoginActivity.class));
            }

            @Override
            public void twoClick() {

            }
        }).build(true);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity; the task goes to the background, so the fragments and
        // queue state stay alive.
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, which selects and creates the
        // first tab's fragment.
        int position = (currentClick == -1) ? 0 : currentClick;
        setCurrentClick(itemText[position]);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the notification binding, and unregisters from EventBus to match the registration
        // in onCreate.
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
