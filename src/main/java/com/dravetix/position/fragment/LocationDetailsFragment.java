/*
 * Shows the last known position of a phone number on a Baidu map and offers street view, a map-app
 * chooser for navigation, and a switch action handed to the host. initView registers with EventBus
 * and requests the last location for the number from the arguments; lastLocation receives the
 * LocationHistory event on the main thread, checks it, stores it in locationBean and
 * textOverlayLatLng, and showLocation centers and marks the map. A fallback path geocodes the
 * number's home city on a worker thread and returns to the UI through UIHandler messages. The map
 * view's pause, resume, save and destroy calls follow the fragment's lifecycle and hidden state.
 */
package com.dravetix.position.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import com.dravetix.position.activity.StreetscapeActivity;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.dialog.DialogMapSelector;
import com.dravetix.position.info.NumberAttributionAddressInfo;
import com.dravetix.position.info.PhoneAttributionAddressInfo;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.location.NumberAttributionAddressDao;
import com.dravetix.position.net.net.common.dto.LastLocationDto;
import com.dravetix.position.net.net.common.vo.LocationHistory;
import com.dravetix.position.net.requestInterface.LocationInterface;
import com.dravetix.position.util.HttpUtil;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.TimeUtils;
import com.dravetix.position.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class LocationDetailsFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback
        , BaiduMap.OnMapStatusChangeListener {
    /**
     * Message codes that UIHandler switches on; they are only compared with msg.what, so each
     * value must stay distinct.
     */
    public static final int SHOW_CACHE_LOCATION   = 6;
    public static final int SHOW_UNFIND_DIALOG  = 7;
    public static final int UNFIND_ADDRESS  = 8;
    public static final int SHOW_PROGRESS         = 3;
    public static final int HIDE_PROGRESS        = 4;
    public static final int SHOW_LOCATION        = 5;
    /**
     * Argument key that holds the phone number whose location is shown.
     */
    public static final String EXTRA_PHONE = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";
    private UIHandler       uiHandler;
    private MapView mMapView = null;
    private BaiduMap   mBaiduMap;
    private TextView   tvAddress;
    private TextView   tvLocationTime;
    private TextView   tvName;
    private TextView   tvPhone;
    private String     phoneNumber;
    /**
     * Point used for centering, the marker, navigation and street view; it stays null until a
     * location arrives, and the navi and panorama buttons check for that before use.
     */
    private LatLng textOverlayLatLng;
    /**
     * Set in onAttach from the host context and cleared in onDestroy.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Current location record; while it is null, showLocation only moves the camera and leaves the
     * marker and text fields untouched.
     */
    private LocationHistory               locationBean;

    /**
     * The phone number is stored under EXTRA_PHONE, not EXTRA_NAME, and initView reads it back
     * from that same key.
     */
    public static LocationDetailsFragment startIntent(String userName) {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        Bundle                  bundle   = new Bundle();
        bundle.putString(EXTRA_PHONE, userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null until a valid location has been stored.
     */
    public LatLng getTextOverlayLatLng() {
        return textOverlayLatLng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_details, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // Created before the request so getLocationData can post SHOW_PROGRESS; onCreateView runs
        // on the UI thread, so the handler uses the main looper.
        uiHandler = new UIHandler(this);
        // Registered before the request so the lastLocation event cannot be missed; onDestroyView
        // undoes this.
        EventBus.getDefault().register(this);
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvLocationTime = view.findViewById(R.id.tvLocationTime);
        // The fragment itself is the listener for these views, and onClick dispatches on the view
        // id.
        view.findViewById(R.id.panorama).setOnClickListener(this);
        view.findViewById(R.id.switchover).setOnClickListener(this);
        view.findViewById(R.id.navi).setOnClickListener(this);
        // Without arguments phoneNumber stays null and the request goes out with a null user name.
        if(getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_PHONE);
            tvPhone.setText("手机号：" + phoneNumber);
        }
        /*百度地图*/
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);//关闭定位图层(我的位置)
        mBaiduMap.setIndoorEnable(false);//禁用室内图

        // onMapLoaded hides the built-in controls once the map is ready; the status-change
        // callbacks do nothing.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        getLocationData();
    }

    private void getLocationData() {
        // With no network only a toast appears and no progress indicator starts, so nothing needs
        // hiding later.
        if(!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        // The fragment handles LocationHistory events in lastLocation, which also hides the
        // progress shown above.
        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
    }

    private void initLocation(LocationHistory bean) {
        // Coordinates at or below zero count as no location, so a latitude of 0 or any negative
        // value is rejected and the earlier state stays as it was.
        if(bean == null || bean.getLatituide() <= 0 || bean.getLogituide() <= 0) {
            ToastUtil.showShort(getContext(), "该好友暂未使用定位");
            return;
        }
        locationBean = bean;
        textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
        showLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi:
                if(textOverlayLatLng != null) {
                    DialogMapSelector selector = new DialogMapSelector(getActivity());
                    selector.setLatLng(textOverlayLatLng).show();
                }else {
                    ToastUtil.showShort(getContext(), "该好友暂未使用定位");
                }
                break;
            case R.id.switchover:
                onSwitchover();
                break;
            case R.id.panorama:
                if(textOverlayLatLng != null) {
                    StreetscapeActivity.startIntent(getActivity(), textOverlayLatLng, phoneNumber);
                }else {
                    ToastUtil.showShort(context, "该好友暂未使用定位");
                }
                break;
        }
    }


    /**
     * Main-thread delivery lets it touch views; the progress is hidden whether the location was
     * accepted or not.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory eventBean) {
        initLocation(eventBean);
        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
    }

    /**
     * Asks whether to fall back to the number's home region; confirming looks up the city locally
     * by number and package name, then geocodes it.
     */
    private void unfindLocationDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAttributionAddressInfo bean = NumberAttributionAddressDao.getLocation(phoneNumber, context.getPackageName());
                        findLatLngFromPhoneAddress(bean.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Turns a city name into coordinates through the Baidu geocoder web service on a new thread
     * and hands the result back through UIHandler.
     */
    private void findLatLngFromPhoneAddress(String phoneNumberLocation, String phoneNumber) {
        if(!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // uiHandler is null after onDestroy, so a call arriving that late does nothing.
        if(uiHandler == null) {
            return;
        }
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because the fragment may be destroyed between start() and
                    // run().
                    if(uiHandler == null) {
                        return;
                    }
                    String url ="http://api.map.baidu.com/geocoder?address="+phoneNumberLocation+"&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    // Blocking HTTP call, which is why this work runs off the main thread.
                    String json = HttpUtil.getHttp(url);
                    PhoneAttributionAddressInfo bean = new Gson().fromJson(json, PhoneAttributionAddressInfo.class);
                    // Progress is hidden once a reply is parsed; a reply whose status is not OK
                    // ends here with no further message.
                    uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                    if(bean != null && bean.getResult() != null && "OK".equalsIgnoreCase(bean.getStatus())) {
                        bean.getResult().setPhoneNumber(phoneNumber);
                        PhoneAttributionAddressInfo.ResultBean.LocationBean location = bean.getResult().getLocation();
                        // The record carries the geocoded coordinates, the number as user name and
                        // the city as address; no location time is set here.
                        locationBean = new LocationHistory();
                        locationBean.setLatituide(location.getLat()).setLogituide(location.getLng()).setUserName(phoneNumber).setAddress(phoneNumberLocation);
                        textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                        // The city travels as msg.obj so the main thread can redraw and name it in
                        // the toast.
                        uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneNumberLocation));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(uiHandler != null) {
                        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                        uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                    }
                }
            }
        }).start();
    }

    /**
     * Reached on the main thread via SHOW_CACHE_LOCATION; three fixed words are removed from the
     * place name before it is shown in the toast.
     */
    private void showCacheLocation(String phoneNumberLocation) {
        showLocation();
        phoneNumberLocation = phoneNumberLocation.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + phoneNumberLocation, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view stores its own state in the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Hides the map view's child at index 1 only when it is an ImageView or ZoomControls, then
     * turns off the zoom controls.
     */
    private void mapConfig() {
        View child = mMapView.getChildAt(1);
        if(child != null) {
            if(child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // 不显示缩放控件
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a fragment does not pause it, so the map is paused and resumed here as well.
        if(hidden) {
            //暂停地图
            mMapView.onPause();
        }else {
            //恢复地图
            mMapView.onResume();
        }
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 打开位置
     */
    private void showLocation() {
        // uiHandler is null after onDestroy, which turns a late call into a no-op.
        if(uiHandler == null) {
            return;
        }
        CacheInteractor cache = new CacheInteractor(getActivity());
        // With no point or a zero coordinate the camera falls back to the coordinates stored by
        // CacheInteractor.
        if(textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
            textOverlayLatLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // Fixed zoom level of 18 around the chosen point.
        builder.target(textOverlayLatLng).zoom(18f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if(locationBean == null) {
            return;
        }
        String userName = locationBean.getUserName();//好友名
        Timestamp locationTime = locationBean.getLocationTime();
        String formatDate = "";
        // A missing or zero timestamp counts as unknown, leaving the time label with an empty
        // value.
        if(locationTime != null && locationTime.getTime() != 0) {
            formatDate = TimeUtils.convertTime(locationTime.getTime(), "MM-dd HH:mm");
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_location_icon);
        MarkerOptions option = new MarkerOptions().position(textOverlayLatLng).icon(descriptor);
        // Each call adds another marker; earlier ones stay on the map.
        mBaiduMap.addOverlay(option);
        tvLocationTime.setText("时间:" + formatDate);
        tvAddress.setText(locationBean.getAddress());
    }


    public void onSwitchover() {
        if(mListener != null) {
            mListener.onLocationFragmentSwitchover();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if(context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在fragment执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Pending messages are dropped so none reach a destroyed fragment, and nulling uiHandler
        // makes the worker thread and showLocation return early.
        if(uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onLocationFragmentSwitchover();
    }

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; messages
     * arriving after it is collected are ignored.
     */
    private static class UIHandler extends Handler {
        WeakReference<LocationDetailsFragment> weakReference;

        private UIHandler(LocationDetailsFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LocationDetailsFragment fragment = weakReference.get();
            if(fragment == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS:
                    fragment.showProgress(true);
                    break;
                case HIDE_PROGRESS:
                    fragment.hideProgress();
                    break;
                case SHOW_UNFIND_DIALOG:
                    fragment.unfindLocationDialog();
                    break;
                case UNFIND_ADDRESS:
                    ToastUtil.showShort(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
                case SHOW_CACHE_LOCATION:
                    fragment.showCacheLocation((String)msg.obj);
                    break;
            }
        }
    }

}
