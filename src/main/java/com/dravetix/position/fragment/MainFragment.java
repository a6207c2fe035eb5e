/*
 * Runs the home screen: a map centred on the device's own position, a paged friend list, and a
 * phone-number query that passes permission, membership and sharing checks before it sends a
 * location request. onCreateView registers with EventBus, binds LocationLooperService, loads page
 * 0 of friends and starts location setup. Network replies come back as @Subscribe events handled
 * on the main thread. Fixes reach showLocation, which acts only on the first fix or when isRequest
 * is set, then stops the client, uploads the position within time and distance limits, and
 * reschedules a ten-minute heartbeat. Most user actions go through needLocationPermissions,
 * addFriendDialogTipListener or a VIP check before they run.
 */
package com.dravetix.position.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.dravetix.position.IServiceLocationCommunication;
import com.dravetix.position.IServiceLocationCommunicationCallback;
import com.dravetix.position.R;
import com.dravetix.position.activity.AddFriendPageActivity;
import com.dravetix.position.activity.ExperienceLocationDetailsActivity;
import com.dravetix.position.activity.OpenMembershipActivity;
import com.dravetix.position.adapter.HomeFriendListAdapter;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.dialog.SelectLocationTypePopupWindow;
import com.dravetix.position.info.SimulationExperienceDataUtil;
import com.dravetix.position.info.eventbus.IsCityFreeEvent;
import com.dravetix.position.info.eventbus.ProcessRequestFriendEvent;
import com.dravetix.position.info.eventbus.RequestAddFriendEvent;
import com.dravetix.position.info.eventbus.RequestLocationHomeEvent;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.ApiHomeQueryIsFriendResponse;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HomePagedList;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.AddLocationDto;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.position.net.net.common.dto.LastLocationDto;
import com.dravetix.position.net.net.common.dto.RequestFriendDto;
import com.dravetix.position.net.net.common.vo.UserVO;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.net.requestInterface.LocationInterface;
import com.dravetix.position.net.requestInterface.PayResultEvent;
import com.dravetix.position.service.LocationLooperService;
import com.dravetix.position.util.AppPhoneUtil;
import com.dravetix.position.util.LatLongitudeUtil;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.PermissionUtil;
import com.dravetix.position.util.PermissionUtils;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener, HomeFriendListAdapter.AddListener {

    /**
     * REQUEST_APP_SETTINGS shares the value 2001 with PERMISSION_LOCATION, but activity request
     * codes and permission request codes are matched separately.
     */
    public static final int REQUEST_PAY = 2000;
    public static final int REQUEST_APP_SETTINGS = 2001;
    /**
     * Request code for the system location-source settings screen; onActivityResult re-checks GPS
     * and either requests a fix or shows the GPS dialog again.
     */
    public static final int REQUEST_GPS_CODE = 2002;
    /**
     * Request code for the membership screen opened from the add-friend path; a RESULT_OK return
     * calls openAddFriend again, which checks VIP status a second time.
     */
    private static final int REQUEST_PAY_ADD_FRIEND = 2003;
    private EditText etPhone;
    private View clExperience;
    private String mPhoneNumber;

    /**
     * Holds the last known coordinates. showLocation writes them on each handled fix and falls
     * back to them when a fix reports zero or Double.MIN_VALUE.
     */
    private CacheInteractor interactor;
    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    private final String FIRST_INSTALL = "firstInstall";

    /**
     * Position of the current own-location marker, taken from the newest handled fix or from the
     * cached coordinates.
     */
    private LatLng textOverlayLatLng;

    /**
     * Stays true until a fix arrives with both province and city set, so the city-charge query is
     * retried on later fixes until that happens.
     */
    private boolean isFirstLoc = true;
    /**
     * Set by the service callback or by a return from GPS settings so that showLocation handles
     * the next fix; cleared once that fix is used.
     */
    private boolean isRequest = false;

    /**
     * Position of the last upload, seeded from the cache in initView; saveLocationBean measures
     * movement from here, not from every fix.
     */
    private double lastLatitude;
    private double lastLongitude;

    /**
     * Zero-based page of the friend list; refresh resets it to 0 and the "more" button advances it
     * by one.
     */
    private int pageIndex = 0;
    private View tvMore;

    private int REFRESH = 0;
    private int LOADMORE = 1;
    /**
     * Tells friendEventBus whether the arriving page replaces the list (REFRESH) or is appended to
     * it (LOADMORE).
     */
    private int LOAD_TYPE = REFRESH;

    private RecyclerView recycler;
    private HomeFriendListAdapter adapter;

    /**
     * Code for the runtime permission request made through onRequestPermissionsResult.
     */
    private static final int PERMISSION_LOCATION = 2001;
    /**
     * Code passed to requestPermissions; only this code is handled in onRequestPermissionsResult,
     * and any other code goes to the superclass.
     */
    private static final int REQUEST_LOCATION = 100;
    private LocationClient mLocClient;
    private LocationClientOption option;

    /**
     * Heartbeat: message 0 reports the location time to the server and queues itself again 600000
     * ms (10 × 60 × 1000) later. showLocation removes any pending message 0 before posting it
     * again, so only one heartbeat stays queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LocationInterface.updateLocationTime(new LastLocationDto());
                handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
            }
        }
    };

    /**
     * Binding to LocationLooperService made in onCreateView. Once connected, it hands the service
     * the callback so the service can ask this fragment for a fix.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; onResume and onStop use this reference only when
            // it is non-null.
            iServiceLocationCommunication = IServiceLocationCommunication.Stub.asInterface(service);
            try
            {
                iServiceLocationCommunication.registerCallback(callback);
            }catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(iServiceLocationCommunication!=null)
            {
                try
                {
                    // Dropping the reference makes the lifecycle methods skip their calls to the
                    // service until the next connection.
                    iServiceLocationCommunication = null;
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The service calls requestLocation to ask for a fix. Setting isRequest makes showLocation
     * handle the next fix instead of ignoring it. Nothing happens before initLocationSdk has
     * created the client.
     */
    private IServiceLocationCommunicationCallback.Stub callback = new IServiceLocationCommunicationCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if(mLocClient!=null)
            {
                mLocClient.start();
                isRequest = true;
            }
        }
    };

    /**
     * Host activity, checked in onAttach and cleared in onDestroy; it handles the side bar and
     * switching to another page with a phone number.
     */
    private OnFragmentInteractionListener mListener;

    private IServiceLocationCommunication iServiceLocationCommunication;

    @Override
    public void onAdd() {
        // Adapter's add-friend item; it runs only if location permission is already granted.
        needLocationPermissions(this::addFriendDialogTip);
    }

    @Override
    public void onItemClickListener(String phoneNumber) {
        // Tapping a friend first asks the server whether that user shares a location, and only
        // then offers to send a location request.
        requestGetShareApi(phoneNumber, () -> locationFriend(phoneNumber));
    }

    interface DialogConfirmListener {
        void onConfirm();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards state saving to the map view, as the map SDK's lifecycle requires.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Hides the map view's second child when it is an image or zoom control, and turns off the
     * zoom buttons. onResume calls this again each time the fragment returns.
     */
    private void mapConfig() {
        View child = mMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    /**
     * Creates the location client, sets high-accuracy fixes in bd09ll coordinates every 1000 ms
     * with GPS, altitude, address and direction, registers this fragment as listener and starts
     * it. Every path that calls it has location permission or runs below API 23.
     */
    public void initLocationSdk() {
        mLocClient = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        option.setOpenGps(true);
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAltitude(true);//可选，设置定位时是否需要海拔信息
        option.setIsNeedAddress(true);
        option.setLocationNotify(true);//可选，设置是否当GPS有效时输出GPS结果
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);    //注册监听函数
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        // Shows the my-location layer in normal mode with direction enabled and the default icon.
        mBaiduMap.setMyLocationConfiguration(configuration);

        try {
            //获取地理位置管理器
            LocationManager locationManager = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // 获取GPS信息
                locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLocClient.start();
    }

    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * On API 23 and above, the permission dialog appears only the first time the home page opens;
     * the flag is stored as false before asking. After that, location starts only if both location
     * permissions are already granted. Below API 23, permissions come from the install, so
     * location starts at once.
     */
    private void initMapConfig(){
        mapConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时,判断是否具有权限
            //首页第一次打开时申请权限
            boolean isFirstInMain = (Boolean) SharePreferenceUtils.get("isFirstInMain",true);
            if(isFirstInMain)
            {
                SharePreferenceUtils.put("isFirstInMain",false);
                verifyPermissions();
            } else {
                if (PermissionUtil.isAllAccredit(context, PERMISSIONS_LOCATION)) {
                    initLocationSdk();
                }
            }
        } else {//API 低于 23 时,直接初始化定位
            initLocationSdk();
        }
    }

    /**
     * Ignores fixes once onDestroy has set mMapView to null. Because onDestroy also sets handler
     * to null, this guard keeps showLocation from touching the released handler.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mMapView == null) {
            return;
        }
        showLocation(location);
    }

    //地区是否收费
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent isCityFreeEvent) {
        if (isCityFreeEvent != null) {
            DataResponse<Boolean> isCityFree = isCityFreeEvent.getCityFree();
            SharePreferenceUtils.put("save_is_city_free", isCityFree.success() ? isCityFree.getData() : Boolean.FALSE);
            addFriendDialogTipListener(() -> {

            });
        }
    }

    /**
     * Handles a fix only when it is the first one or was asked for. It moves the camera to zoom
     * 18, caches the coordinates, redraws the single marker, may query city charges, and hands the
     * position to saveLocationBean with the network name and user. If the fix reports zero or
     * Double.MIN_VALUE and the cache is also zero, it returns before stop(), so the client keeps
     * delivering fixes every 1000 ms until a usable one arrives.
     */
    private void showLocation(BDLocation location) {
        if (isFirstLoc || isRequest) {
            textOverlayLatLng = new LatLng(location.getLatitude(), location
                    .getLongitude());
            // A latitude or longitude of exactly 0 or Double.MIN_VALUE is treated as no position,
            // and the cached coordinates are used instead.
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0 || textOverlayLatLng.latitude == Double.MIN_VALUE || textOverlayLatLng.longitude == Double.MIN_VALUE) {
                if (interactor.getLatitude() == 0 || interactor.getLongitude() == 0) return;
                textOverlayLatLng = new LatLng(interactor.getLatitude(), interactor.getLongitude());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(textOverlayLatLng).zoom(18.0f);
            //确定状态
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            interactor.setLatitude(textOverlayLatLng.latitude);
            interactor.setLongitude(textOverlayLatLng.longitude);

            String networkName;
            // On Wi-Fi the network name is the SSID; otherwise it is the network type from
            // NetUtil.
            if (NetworkUtil.isWifiConnected(context)) {
                networkName = getConnectWifiSsid();
            } else {
                networkName = NetUtil.GetNetworkType(context);
            }
            Log.e("networkName", networkName);
            // Removes the double quotes the platform may put around an SSID before the name is
            // uploaded.
            String netName = networkName.replaceAll("\"", "");
            String user = CacheUtils.getUserPassword().getUserName();
            //定点标注
            BitmapDescriptor locationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_location_icon);
            MarkerOptions options = new MarkerOptions().position(textOverlayLatLng).icon(locationBitmap);
            // Clearing the map first keeps exactly one position marker on screen.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(options);

            if (isFirstLoc) {
                // City key is province followed by city; the query is sent, and isFirstLoc
                // cleared, only when both parts are non-null.
                String city = location.getProvince() + location.getCity();
                if (location.getProvince() != null && location.getCity() != null) {
                    LocationInterface.isCityFree(city);
                    isFirstLoc = false;
                }
            }
            saveLocationBean(textOverlayLatLng.latitude, textOverlayLatLng.longitude, netName, user, location.getAddrStr());
            isRequest = false;
            handler.removeMessages(0);
            // Restarts the heartbeat ten minutes after each handled fix, so it never fires sooner
            // than that.
            handler.sendEmptyMessageDelayed(0, 10*60*1000);
        }
        // Stops the client after every fix, including ignored ones. Further fixes need
        // mLocClient.start() from the service callback, the GPS settings return or
        // initLocationSdk.
        mLocClient.stop();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initView must create the map, adapter and cache before getData's
        // reply or any location fix can arrive.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Registered here and unregistered in onDestroyView, so every @Subscribe method receives
        // events only during that span.
        EventBus.getDefault().register(this);
        initView(view);
        Intent intent = new Intent(context, LocationLooperService.class);
        // BIND_AUTO_CREATE starts LocationLooperService if needed. The connection callback
        // supplies iServiceLocationCommunication later, so it stays null until then.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        getData();
        initMapConfig();
        openGPS();
        setShowExperience();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent resultEvent) {
        if (resultEvent != null && resultEvent.isSuccess()) {
            setShowExperience();
        }
    }

    private void setShowExperience() {
        // The experience banner is shown only to users who are not VIP.
        clExperience.setVisibility(ValidationUtil.isVIP() ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests the page in pageIndex. The reply arrives as a HomePagedList event in
     * friendEventBus, which hides the progress shown here.
     */
    private void getData() {
        showProgress();
        FriendInterface.homeFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent processRequestFriendEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestAddFriendEvent requestAddFriendEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(HomePagedList<UserVO> homePagedList) {
        hideProgress();
        if (homePagedList != null) {
            if (homePagedList.getTotalPages() - 1 > pageIndex) {
                tvMore.setVisibility(View.VISIBLE);
            } else {
                tvMore.setVisibility(View.GONE);
            }
            if (LOAD_TYPE == REFRESH) {
                if (homePagedList.getContent().size() == 0) {
                    List<UserVO> datas = new ArrayList<>();
                    datas.add(new UserVO().setAddFriendItem(true));
                    adapter.setDatas(datas);
                } else {
                    adapter.setDatas(homePagedList.getContent());
                }
            } else {
                int start = adapter.getDatas().size();
                adapter.getDatas().addAll(homePagedList.getContent());
                int end = adapter.getDatas().size();
                adapter.notifyItemRangeInserted(start, end - start);
            }
        }
    }

    /**
     * Sets the load type and page before getData so the reply replaces the list instead of being
     * appended.
     */
    public void refresh() {
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSlideBar:
                //侧边栏
                mListener.onSlideBar();
                break;
            case R.id.clExperience:
                //地图见证体验详情
                ExperienceLocationDetailsActivity.startIntent(context, "158****8888", "北京市东城区辛安里胡同68号", SimulationExperienceDataUtil.getOneData());
                break;
            case R.id.tvMore:
                // Next page; the reply is appended in friendEventBus.
                LOAD_TYPE = LOADMORE;
                pageIndex++;
                getData();
                break;
            case R.id.addFriend:
                needLocationPermissions(() -> this.addFriendDialogTip());
                break;
            case R.id.tvQuery:
                // Query button: needs location permission, then a valid phone number, then the VIP
                // and friendship checks in locationQuery.
                needLocationPermissions(() -> clickLocation(true));
                break;
            default:
                break;
        }
    }

    interface AllowGetLocation {
        void allow();
    }

    /**
     * Popup that lets the user choose between an address lookup, which switches pages with the
     * phone number, and a location query.
     */
    private void showLocationPopup(View clickView) {
        new SelectLocationTypePopupWindow(getActivity())
                .setClickView(clickView)
                .setOnItemClickListener(new SelectLocationTypePopupWindow.OnItemClickListener() {
                    @Override
                    public void onAddressClick() {
                        clickLocation(false);
                    }

                    @Override
                    public void onLocationClick() {
                        clickLocation(true);
                    }
                })
                .show();
    }

    /**
     * From API 23 up, if GPS is off, shows a dialog whose button opens location settings with
     * REQUEST_GPS_CODE so the return can be checked.
     */
    private void openGPS() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            //如果手机GPS没打开，提示用户开启GPS定位功能
            if (!AppPhoneUtil.isOpenGPS(context)) {
                DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                        "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
                builder.isCancelable().listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_GPS_CODE);
                    }

                    @Override
                    public void twoClick() {
                    }
                }).build(false);
            }
        }
    }

    /**
     * Reads and checks the entered phone number; nothing happens if ValidationUtil rejects it.
     */
    private void clickLocation(boolean isLocation) {
        mPhoneNumber = etPhone.getText().toString();
        if (ValidationUtil.isInputPhoneSucceed(context, mPhoneNumber)) {
            if (isLocation) {
                locationQuery();
            } else {
                onSwitchover(mPhoneNumber);
            }
        }
    }

    /**
     * Users who are not VIP get the tip dialog and then the membership screen; a RESULT_OK return
     * re-enters this method. VIP users send the friendship query, and the answer arrives in
     * requestFriend.
     */
    private void locationQuery() {
        if (!ValidationUtil.isVIP()) {
            addFriendDialogTipListener(() -> {
                Intent intent = new Intent(context, OpenMembershipActivity.class);
                startActivityForResult(intent, REQUEST_PAY);
            });
        } else {
            //查询
            FriendInterface.isHomeNotFriend(new RequestFriendDto()
                    .setOtherUserName(mPhoneNumber));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiHomeQueryIsFriendResponse response) {
        if (response.success()) {
            addFriendDialogTipListener(() -> {
                showAddDialog();// 展示加好友对话框
            });
        } else if (response.getCode() == 101) {
            SharePreferenceUtils.put("IS_FIRST_FREE_ADD_FRIEND" + CacheUtils.getLoginData().getUserName(), true);
            addFriendDialogTipListener(() -> new DialogTextViewBuilder.Builder(context, "温馨提示", "对方还未使用本软件，您可以邀请好友安装本软件。", "我知道了").build(false));
        } else if (response.getCode() == 102) {
            requestGetShareApi(mPhoneNumber, () -> {
                locationFriend(mPhoneNumber);
            });
        } else {
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirming opens the add-friend page with the queried number filled in.
     */
    private void showAddDialog() {
        new DialogTextViewBuilder.Builder(context, "温馨提示",
                "请先添加对方未好友", "确定")
                .twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
            @Override
            public void oneClick() {
                super.oneClick();
                AddFriendPageActivity.startIntent(context, mPhoneNumber);
            }
        }).build(false);
    }

    /**
     * Runs the blocking sharing query on a new thread and hands the reply to the UI thread. A null
     * reply shows a retry toast. A successful true reply runs allowGetLocation. A successful false
     * reply explains that the friend has closed location sharing. A failed reply shows its
     * message.
     */
    private void requestGetShareApi(String phoneNumber, AllowGetLocation allowGetLocation) {
        showProgress();
        new Thread(() -> {
            DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(phoneNumber));
            // The answer is dropped if the fragment is no longer attached to an activity when it
            // arrives.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                hideProgress();
                if (response == null) {
                    ToastUtil.show(context, "请求失败，请重试");
                    return;
                }
                if (response.success()) {
                    if (response.getData()) {
                        allowGetLocation.allow();
                    } else {
                        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                                "无法查询数据", "该好友关闭了开放位置，所以您无法查看该好友的位置信息", "知道了");
                        builder.build(false);

                    }
                } else {
                    ToastUtil.show(context, response.getMessage());
                }
            });
        }).start();
    }

    private void locationFriend(String phoneNumber) {
        // Confirming sends the location request; the result comes back as a
        // RequestLocationHomeEvent.
        new DialogTextViewBuilder.Builder(context, "温馨提示",
                "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送")
                .twoButton("取消").isCancelable().listener(new DialogTextViewBuilder.ListenerRealize() {
            @Override
            public void oneClick() {
                LocationInterface.requestGetLocationHome(phoneNumber, 0);
            }
        }).build(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationHomeEvent requestLocationHomeEvent) {
        if (requestLocationHomeEvent.success()) {
            ToastUtil.show(context, "已发送请求");
        } else {
            ToastUtil.show(context, requestLocationHomeEvent.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the add-friend tip first when the config flag "dw_show_addfriend_tip" is set or the
     * user is VIP; otherwise it opens the add-friend flow at once.
     */
    private void addFriendDialogTip() {
        if (CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) || ValidationUtil.isVIP()) {
            new DialogTextViewBuilder.Builder(context, "温馨提示",
                    "1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n\n2、对方还未安装软件时，您可以分享给对方安装。",
                    "确定").twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
                @Override
                public void oneClick() {
                    super.oneClick();
                    openAddFriend();
                }
            }).build(false);
        } else {
            openAddFriend();
        }
    }

    /**
     * Same gate as addFriendDialogTip, except that the confirmed action is passed in; with the
     * dialog, cancelling skips the action.
     */
    private void addFriendDialogTipListener(DialogConfirmListener listener) {
        if (CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) || ValidationUtil.isVIP()) {
            new DialogTextViewBuilder.Builder(context, "温馨提示",
                    "1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n\n2、对方还未安装软件时，您可以分享给对方安装。",
                    "确定").twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
                @Override
                public void oneClick() {
                    super.oneClick();
                    listener.onConfirm();
                }
            }).build(false);
        } else {
            listener.onConfirm();
        }
    }

    /**
     * Users who are not VIP must open a membership first; otherwise the add-friend page opens with
     * an empty number.
     */
    private void openAddFriend() {
        if (!ValidationUtil.isVIP()) {
            Intent intent = new Intent(context, OpenMembershipActivity.class);
            startActivityForResult(intent, REQUEST_PAY_ADD_FRIEND);
        } else {
            AddFriendPageActivity.startIntent(context, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pay returns are handled only with RESULT_OK. GPS and app-settings returns ignore the
        // result code and check the real state again instead.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            locationQuery();
        }else if(requestCode == REQUEST_GPS_CODE){//GPS开启返回

            if(AppPhoneUtil.isOpenGPS(context))
            {
                // Marks the next fix as requested so showLocation handles it, since earlier fixes
                // may have stopped the client.
                isRequest = true;
                if(mLocClient!=null)
                {
                    mLocClient.start();
                }
            }else {
                openGPS();
            }
        } else if (requestCode == REQUEST_APP_SETTINGS && isLocationPermissionGranted()) {
            initLocationSdk();
        } else if (requestCode == REQUEST_PAY_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            openAddFriend();
        }
    }

    /**
     * Finds the views, sets up the map and its listeners, seeds lastLatitude and lastLongitude
     * from the cache for the upload distance check, and attaches the friend adapter with a
     * vertical layout.
     */
    public void initView(View view) {
        clExperience = view.findViewById(R.id.clExperience);
        etPhone = view.findViewById(R.id.etPhone);
        view.findViewById(R.id.ivSlideBar).setOnClickListener(this);
        mMapView = view.findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        view.findViewById(R.id.clExperience).setOnClickListener(this);

        interactor = new CacheInteractor(context);
        lastLatitude = interactor.getLatitude();
        lastLongitude = interactor.getLongitude();
        tvMore = view.findViewById(R.id.tvMore);
        tvMore.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText("首页");
        view.findViewById(R.id.addFriend).setOnClickListener(this);
        recycler = view.findViewById(R.id.recycler);
        view.findViewById(R.id.tvQuery).setOnClickListener(this);
        etPhone = view.findViewById(R.id.etPhone);
        adapter = new HomeFriendListAdapter(context, this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

     /**
      * The map view must get onResume. The bound service is told stopRequest while the fragment is
      * visible; onStop tells it startRequest again.
      */
     public void onResume() {
        mMapView.onResume();
        if(iServiceLocationCommunication != null)
        {
            try
            {
                iServiceLocationCommunication.stopRequest();
            }catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
         mapConfig();
        super.onResume();

    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(iServiceLocationCommunication!=null)
        {
            try
            {
                // While the fragment is stopped, the service is told to start its own requests; it
                // may still trigger a fix through the callback.
                iServiceLocationCommunication.startRequest();
            }catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public interface AllowListener {
        void onAllow();
    }

    /**
     * Runs the action only if permission is already granted. Otherwise it shows the rationale
     * dialog, and the action is not run after a later grant; the user has to tap again.
     */
    public void needLocationPermissions(AllowListener allowListener) {
        if (isLocationPermissionGranted()) {
            allowListener.onAllow();
        } else {
            requestPermissions();
        }
    }

    /**
     * True only when both coarse and fine location permissions are granted.
     */
    private boolean isLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void verifyPermissions() {
        if (!isLocationPermissionGranted()) {
            requestPermissions();
        } else {
            initLocationSdk();
        }
    }

    /**
     * Rationale dialog; the system permission prompt appears only after the user taps the
     * authorize button, and its result arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                "权限申请", "首页功能需要授予获取位置的权限，否则您可能无法正常使用。", "授权");
        builder.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
            @Override
            public void oneClick() {
                requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
            }
        }).build(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant starts location. A denial offers a trip to the app settings page, whose return
        // is handled under REQUEST_APP_SETTINGS.
        if (requestCode == REQUEST_LOCATION) {
            //判断权限是否通过
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initLocationSdk();
            } else {
                //权限被拒绝，弹出Dialog去设置页面手动开启权限
                DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                        "权限提示", "授权失败，请到设置页面手动开启定位权限，否则功能无法使用", "去设置");
                builder.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        goIntentSetting();
                    }
                }).build(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 启动应用的设置
    private void goIntentSetting() {
        // Opens this package's details page in system settings; a failure to start it is only
        // logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {

        void onSlideBar();

        void onHomeFragmentSwitchover(String phoneNumber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host fails
        // here with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * 获取已连接的WIFI名称
     *
     */
    private String getConnectWifiSsid() {
        // Returns the connected Wi-Fi SSID, or an empty string when the Wi-Fi manager or
        // connection info is missing.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        String wifiId = "";
        if (wifiInfo != null) {
            wifiId = wifiInfo.getSSID();
        }
        return wifiId;
    }

    /**
     * Uploads a position only when the last upload was more than 60000 ms ago and LatLongitudeUtil
     * reports a distance over 30 from the last uploaded point; note that it takes longitude before
     * latitude. For example, moving 100 but 40 s after the last save uploads nothing. The stored
     * time starts at 0, so the first fix passes the time test.
     */
    private void saveLocationBean(double latitude, double longitude, String netName, String userName, String locationName) {
        long lastTime = (long) SharePreferenceUtils.get("save_time", 0L);
        double distance = LatLongitudeUtil.getDistance(lastLongitude, lastLatitude, longitude, latitude);
        if (lastTime < System.currentTimeMillis() - 60000 && distance > 30) {
            LocationInterface.addLocation(new AddLocationDto()
                    .setAddress(locationName)
                    .setLatituide(latitude)
                    .setLogituide(longitude)
                    .setNetName(netName));
            // Only uploaded points move the reference, so small moves add up until they exceed 30.
            lastLatitude = latitude;
            lastLongitude = longitude;
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Lets go of LocationLooperService, which onCreateView binds again with a new view.
        context.unbindService(connection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the map. Setting mMapView to null makes onReceiveLocation drop later fixes, and
        // clearing all handler messages stops the heartbeat.
        mMapView.onDestroy();
        mMapView = null;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        mListener = null;
    }

    /**
     * Hands the phone number to the host activity if it is still attached.
     */
    public void onSwitchover(String phoneNumber) {
        if (mListener != null) {
            mListener.onHomeFragmentSwitchover(phoneNumber);
        }
    }

}
