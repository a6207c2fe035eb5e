/*
 * Looks up where a phone number is registered and shows that place on a Baidu map. The number
 * comes from the launching intent or from the query field. getLocationData gets the province,
 * city, area and type from NumberAttributionAddressDao. findLatLngFromPhoneAddress then geocodes
 * the city with the Baidu geocoder web API on a background thread. Results come back to the main
 * thread as UIHandler messages, which show or hide progress, draw the marker and detail texts, or
 * report failure. The lookup writes locationBean, textOverlayLatLng and
 * numberAttributionAddressInfo, and showLocation and historyClick read them later.
 */
package com.dravetix.position.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.dravetix.position.R;
import com.dravetix.position.info.NumberAttributionAddressInfo;
import com.dravetix.position.info.PhoneAttributionAddressInfo;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.location.NumberAttributionAddressDao;
import com.dravetix.position.net.net.common.vo.LocationHistory;
import com.dravetix.position.util.HttpUtil;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.TimeUtils;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * 号码归属地区域
 */
public class AttributionAddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, View.OnClickListener {

    public static final String EXTRA_PHONE = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";
    public static final String SHOW_DETAILS = "show_details";
    /**
     * These are the message codes UIHandler.handleMessage switches on; a code with no case there
     * is dropped without effect.
     */
    public static final int SHOW_PROGRESS = 3;
    public static final int HIDE_PROGRESS = 4;
    public static final int SHOW_LOCATION = 5;
    public static final int SHOW_CACHE_LOCATION = 6;
    public static final int SHOW_UNFIND_DIALOG = 7;
    public static final int UNFIND_ADDRESS = 8;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * The geocoding thread sets this on success. Until then it is null, and showLocation stops
     * right after moving the camera.
     */
    private LocationHistory locationBean;
    private UIHandler uiHandler;
    /**
     * Controls whether the detail panel and title are visible; a valid manual query sets it to
     * true.
     */
    private boolean isShowDetails;
    private String phoneNumber;
    /**
     * showLocation reads this without a null check. getLocationData sets it before any geocoding
     * starts, so it is filled by the time SHOW_CACHE_LOCATION is handled.
     */
    private NumberAttributionAddressInfo numberAttributionAddressInfo;
    private View relativeLayout;
    private EditText etPhone;
    private TextView tvPhone, tvAddressText, tvAreaText, tvSIMTypeText, tvQuery;
    /**
     * The map centre used for the marker and passed to the track screen. It is written on the
     * background thread, and showLocation swaps in the cached position when it is null or has a
     * zero coordinate.
     */
    private LatLng textOverlayLatLng;

    /**
     * initView reads both extras once; after that only a manual query changes them.
     */
    public static void startIntent(Context context, boolean isShowDetails, String phoneNumber) {
        Intent intent = new Intent(context, AttributionAddressActivity.class);
        intent.putExtra(SHOW_DETAILS, isShowDetails);
        intent.putExtra(EXTRA_PHONE, phoneNumber);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // The handler is created first because getLocationData, called at the end of initView,
        // posts SHOW_PROGRESS to it.
        uiHandler = new UIHandler(this);
        showBack();

        tvPhone = findViewById(R.id.tvPhone);
        tvAddressText = findViewById(R.id.tvAddressText);
        tvAreaText = findViewById(R.id.tvAreaText);
        tvSIMTypeText = findViewById(R.id.tvSIMTypeText);
        relativeLayout = findViewById(R.id.relativeLayout);

        etPhone = findViewById(R.id.etPhone);
        tvQuery = findViewById(R.id.tvQuery);
        tvQuery.setOnClickListener(this);

        if (getIntent() != null) {
            isShowDetails = getIntent().getBooleanExtra(SHOW_DETAILS, false);
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE);
        }

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The own-location layer and indoor maps are turned off, so the geocoded marker is the
        // only thing drawn.
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        initData();

        getLocationData();
    }

    private void initData(){
        // With isShowDetails false the panel is GONE and the title empty; with true the panel is
        // VISIBLE and the title is the query title.
        relativeLayout.setVisibility(isShowDetails? View.VISIBLE : View.GONE);
        setTitle(isShowDetails ? "手机归属地查询" : "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.tvQuery){
            String phone = etPhone.getText().toString();
            // Only a number that ValidationUtil accepts replaces the current one. Invalid input
            // leaves phoneNumber and the map unchanged.
            if (ValidationUtil.isInputPhoneSucceed(context, phone)){
                phoneNumber = phone;
                // A valid manual query always switches to the detail layout and runs the whole
                // lookup again.
                isShowDetails = true;
                initData();
                showBack();
                getLocationData();
            }
        }
    }

    private void getLocationData(){
        // Without a network the screen closes instead of starting a lookup.
        if (!NetUtil.isNetWorkAvailable(AttributionAddressActivity.this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        // The DAO lookup runs synchronously on the calling thread; only the geocoding below moves
        // to a background thread.
        numberAttributionAddressInfo = NumberAttributionAddressDao.getLocation(phoneNumber,context.getPackageName());

        // Only the registered city is geocoded, so the marker shows that city and not the device's
        // position.
        findLatLngFromPhoneAddress(numberAttributionAddressInfo.getCity(),phoneNumber);
    }

    /**
     * Asks whether to fall back to the registered city: confirming repeats the DAO lookup and
     * geocoding, and cancelling closes the screen. Because the dialog is not cancellable, back
     * does not dismiss it without a choice.
     */
    private void unfindLocationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This path uses a new local result and leaves
                        // numberAttributionAddressInfo as getLocationData set it, so the detail
                        // texts keep that earlier value.
                        NumberAttributionAddressInfo location = NumberAttributionAddressDao.getLocation(phoneNumber,context.getPackageName());
                        findLatLngFromPhoneAddress(location.getCity(),phoneNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        if (!NetUtil.isNetWorkAvailable(AttributionAddressActivity.this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A null handler means onDestroy has already run, so no thread is started.
        if (uiHandler == null) return;
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again inside the thread because the activity can be destroyed
                    // between start() and run().
                    if (uiHandler == null) return;
                    // The city name is put into the request as given, and Gson parses the JSON
                    // reply into PhoneAttributionAddressInfo.
                    String http = HttpUtil.getHttp("http://api.map.baidu.com/geocoder?address=" + phoneAddress + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                    Gson gson = new Gson();
                    PhoneAttributionAddressInfo phoneAttributionAddressInfo = gson.fromJson(http, PhoneAttributionAddressInfo.class);
                    // Progress is hidden before the status is checked, so an empty or non-OK reply
                    // ends with no marker and no message.
                    uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                    // Success needs a non-null result and a status equal to OK, ignoring case.
                    if (phoneAttributionAddressInfo != null && phoneAttributionAddressInfo.getResult() != null
                            && "OK".equalsIgnoreCase(phoneAttributionAddressInfo.getStatus())) {
                        phoneAttributionAddressInfo.getResult().setPhoneNumber(phoneNumber);
                        PhoneAttributionAddressInfo.ResultBean.LocationBean location = phoneAttributionAddressInfo.getResult().getLocation();
                        // The record stores the geocoded latitude and longitude, the number as
                        // user name and the city as address. No location time is set, so
                        // showLocation's timestamp branch does not run for it.
                        locationBean = new LocationHistory().setLatituide(location.getLat())
                                .setLogituide(location.getLng()).setUserName(phoneNumber).setAddress(phoneAddress);
                        textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                        // Posting to the handler moves the map drawing onto the main thread.
                        uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
                    }
                } catch (Exception e) {
                    // Any exception, including a network error or a Gson parse error, hides
                    // progress and toasts that the address could not be found.
                    e.printStackTrace();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                        uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                    }
                }
            }
        }).start();
    }

    private void showCacheLocation() {
        showLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs the activity's lifecycle calls passed on to it; here its state is saved
        // along with the activity's.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 配置map
     */
    private void mapConfig() {
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls, so a
        // different child layout is left alone.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AttributionAddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onMoveStart() {
    }

    @Override
    public void onMoveEnd() {
    }

    /**
     * Centres the map on textOverlayLatLng at zoom 18. It falls back to the CacheInteractor
     * position when the point is missing or either coordinate is exactly 0; a point at lat 0, lng
     * 116 counts as missing. Only when a geocode result exists does it then draw the marker and
     * fill the detail texts.
     */
    private void showLocation() {
        if (uiHandler == null) return;
        CacheInteractor interactor = new CacheInteractor(this);
        if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
            textOverlayLatLng = new LatLng(interactor.getLatitude(), interactor.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(textOverlayLatLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        if (locationBean == null) return;
        String locationBeanUserName = locationBean.getUserName();
        Timestamp timestamp = locationBean.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0) {
            TimeUtils.convertTime(timestamp.getTime(), "MM-dd HH:mm");
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_location_icon);
        MarkerOptions options = new MarkerOptions().position(textOverlayLatLng).icon(descriptor);
        // clear() removes every earlier overlay, so repeated queries leave only the newest marker.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(options);

        tvPhone.setText(locationBeanUserName);
        // The address line is province and city joined by a space, and the type is shown with a
        // "中国" prefix.
        tvAddressText.setText(numberAttributionAddressInfo.getProvince()+" "+numberAttributionAddressInfo.getCity());
        tvAreaText.setText(numberAttributionAddressInfo.getArea());
        tvSIMTypeText.setText("中国"+numberAttributionAddressInfo.getType());
    }

    /**
     * 查看定位轨迹路线
     */
    public void historyClick(View view) {
        // Passes the current centre, which stays null until a lookup or showLocation has set it.
        TrackActivity.startIntent(this, phoneNumber, textOverlayLatLng);
    }

    @Override
    protected void onDestroy() {
        // Removing all queued messages and nulling the field makes later uiHandler checks in
        // background threads stop posting, and keeps pending messages from reaching a destroyed
        // activity.
        super.onDestroy();
        mMapView.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_attribution_address;
    }

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a finished
     * activity alive; messages that arrive after it is collected are dropped. It is built on the
     * main thread in initView, so it uses that thread's looper and handleMessage runs there.
     */
    private static class UIHandler extends Handler {

        WeakReference<AttributionAddressActivity> weakReference;

        private UIHandler(AttributionAddressActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttributionAddressActivity activity = weakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    activity.showProgress();
                    break;
                case HIDE_PROGRESS:
                    activity.hideProgress();
                    break;
                case SHOW_CACHE_LOCATION:
                    activity.showCacheLocation();
                    break;
                case SHOW_UNFIND_DIALOG:
                    activity.unfindLocationDialog();
                    break;
                case UNFIND_ADDRESS:
                    ToastUtil.showShort(activity, "无法找到该号码归属地！");
                    break;
            }
        }
    }
}
