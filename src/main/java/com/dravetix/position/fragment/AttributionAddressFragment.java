/*
 * Looks up where a phone number is registered and shows that place on a Baidu map. The number
 * comes from the fragment arguments or the query box. getLocationData reads province, city, area
 * and card type from NumberAttributionAddressDao, then findLatLngFromPhoneAddress geocodes the
 * city over HTTP on a worker thread. The worker stores the coordinates in textOverlayLatLng and
 * locationBean and posts SHOW_CACHE_LOCATION to UIHandler, which runs showLocation on the main
 * thread to move the camera, drop a marker and fill the text views. uiHandler is created in
 * initView and set to null in onDestroy, and the worker checks it so it stops posting once the
 * fragment is gone.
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
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.info.NumberAttributionAddressInfo;
import com.dravetix.position.info.PhoneAttributionAddressInfo;
import com.dravetix.position.interfaces.OnFragmentInteractionListener;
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
 * Of the PanoramaViewListener callbacks, only onLoadPanoramaError does any work; the rest have
 * empty bodies.
 */
public class AttributionAddressFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener,
        PanoramaViewListener, View.OnClickListener {
    /**
     * These are the what codes that UIHandler.handleMessage switches on, so each value must differ
     * from the others.
     */
    public static final int SHOW_PROGRESS = 3;
    public static final int HIDE_PROGRESS = 4;
    public static final int SHOW_LOCATION = 5;//显示定位
    public static final int SHOW_CACHE_LOCATION = 6;//显示缓存定位
    public static final int SHOW_UNFIND_DIALOG = 7;//未找到位置信息弹窗
    public static final int UNFIND_ADDRESS = 8;


    /**
     * Created in initView on the main thread, so it is bound to the main looper. The worker thread
     * uses it to update the UI and, through its null check, to learn that onDestroy has run.
     */
    private UIHandler uiHandler;

    //地图视图
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    /**
     * This is the number to query, set from the arguments in initView or from the input box
     * through setPhone. While it is null, seekPhoneAddress does nothing.
     */
    private String phoneNumber;
    private TextView tvPhone;
    private TextView tvAddressText;
    private TextView tvAreaText;
    private TextView tvSIMTypeText;
    private EditText etPhone;
    private TextView tvQuery;
    /**
     * Written by the geocoding thread and read by showLocation on the main thread. It carries the
     * number as user name and the city as address. While it is null, showLocation moves the camera
     * but draws no marker.
     */
    private LocationHistory locationBean;
    /**
     * Holds the result of the DAO lookup in getLocationData; showLocation reads its province,
     * city, area and type into the text views.
     */
    private NumberAttributionAddressInfo numberAttributionAddressInfo;
    //位置标注坐标
    private LatLng textOverlayLatLng;
    /**
     * Set in onAttach and cleared in onDestroy; the slide bar click calls it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The key's text differs from the constant's name, but startIntent and initView both use the
     * constant, so writer and reader stay in step.
     */
    public static final String EXTRA_PHONE = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * Stores the number to query under EXTRA_PHONE. initView reads it back and onCreateView queries
     * it at once.
     */
    public static AttributionAddressFragment startIntent(String phone) {
        AttributionAddressFragment fragment = new AttributionAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_attribution_address, container, false);
        // initView must run before the query because it creates uiHandler, reads phoneNumber from
        // the arguments and sets up mBaiduMap, and the query and showLocation use all three.
        initView(mRootView);
        seekPhoneAddress();

        return mRootView;
    }

    /**
     * Binds views and click listeners, creates uiHandler, and sets up the map with the location
     * layer and indoor map off. The built-in zoom control is hidden later, in onMapLoaded.
     */
    public void initView(View view) {
        view.findViewById(R.id.ivSlideBar).setOnClickListener(this);
        //handler开始工作
        uiHandler = new UIHandler(this);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText("手机归属地查询");
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddressText = view.findViewById(R.id.tvAddressText);
        tvAreaText = view.findViewById(R.id.tvAreaText);
        tvSIMTypeText = view.findViewById(R.id.tvSIMTypeText);
        etPhone = view.findViewById(R.id.etPhone);

        tvQuery = view.findViewById(R.id.tvQuery);
        tvQuery.setOnClickListener(this);
        if(getArguments() != null){
            phoneNumber = getArguments().getString(EXTRA_PHONE);
        }
        //获取地图控件引用
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        //室内地图
        mBaiduMap.setIndoorEnable(false);
        //设定地图状态加载完成后的回调监听器
        mBaiduMap.setOnMapLoadedCallback(this);
        //设置地图状态改变时的回调监听器
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    //查询手机归属地
    public void seekPhoneAddress() {
        // A fragment built without a number shows only the map until the user queries one.
        if (phoneNumber != null) {
            getLocationData();
        }
    }

    public void setPhone(String phone) {
        phoneNumber = phone;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                // Only input that passes ValidationUtil replaces phoneNumber; otherwise the
                // previous number and its result stay on screen.
                String inputNumber = etPhone.getText().toString();
                //校验手机号码输入是否合法
                if(ValidationUtil.isInputPhoneSucceed(context, inputNumber)){
                    setPhone(inputNumber);//设置要查询的手机号码
                    seekPhoneAddress();//查询归属地
                }
                break;
            case R.id.ivSlideBar:
                // mListener is the host activity, checked in onAttach.
                mListener.onSlideBar();
                break;
        }
    }

    //获取定位数据
    private void getLocationData() {
        //查询手机号码归属地
        if (!NetUtil.isNetWorkAvailable(context)) {
            // Without a network nothing is queried and no progress is shown.
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The worker in findLatLngFromPhoneAddress sends HIDE_PROGRESS when its request ends,
        // whether it fails or succeeds.
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);

        // Only the city from this lookup goes on to geocoding; the rest stays in the field for
        // showLocation to display.
        numberAttributionAddressInfo =
                NumberAttributionAddressDao.getLocation(phoneNumber, context.getPackageName());
        //根据城市和地址在百度查询
        findLatLngFromPhoneAddress(numberAttributionAddressInfo.getCity(), phoneNumber);
    }

    /**
     * Offers to fall back to the registered city. The positive button repeats the DAO lookup and
     * geocodes that city, and the negative button only closes the dialog. Because the dialog is
     * not cancelable, back and outside taps do not close it. UIHandler shows it for
     * SHOW_UNFIND_DIALOG.
     */
    private void unfindLocationDialog() {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            final NumberAttributionAddressInfo address =
                                    NumberAttributionAddressDao.getLocation(phoneNumber, context.getPackageName());
                            findLatLngFromPhoneAddress(address.getCity(), phoneNumber);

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
                .create()
                .show();
    }

    /**
     * 根据归属地地址查询经纬度
     */
    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        // Checked here as well because the dialog path calls this method without going through
        // getLocationData.
        if (!NetUtil.isNetWorkAvailable(context)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // uiHandler is null only after onDestroy, so no request starts for a destroyed fragment.
        if (uiHandler == null) {
            return;
        }
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again on the worker because onDestroy may run between start and this
                    // point.
                    if (uiHandler == null) {
                        return;
                    }
                    // The city goes in the address parameter, and output=json asks for a JSON body
                    // for Gson to parse.
                    String httpUrl = "http://api.map.baidu.com/geocoder?address="
                            + phoneAddress
                            + "&output=json&key=YOUR_BAIDU_API_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    //把网络访问的代码放在这里
                    final String result = HttpUtil.getHttp(httpUrl);
                    // A network or parse failure throws into the catch below, which shows the
                    // not-found toast.
                    final PhoneAttributionAddressInfo bean = new Gson().fromJson(result, PhoneAttributionAddressInfo.class);
                    // Progress is hidden before the checks, so an empty reply or a status other
                    // than OK ends quietly with no marker and no toast.
                    uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                    if (bean == null || bean.getResult() == null) {
                        return;
                    }
                    if (!"OK".equalsIgnoreCase(bean.getStatus())) {
                        return;
                    }
                    PhoneAttributionAddressInfo.ResultBean resultBean = bean.getResult();
                    resultBean.setPhoneNumber(phoneNumber);
                    PhoneAttributionAddressInfo.ResultBean.LocationBean location = resultBean.getLocation();

                    // The number becomes the user name that showLocation puts in tvPhone, and the
                    // queried city becomes the address.
                    locationBean = new LocationHistory()
                            .setLatituide(location.getLat())
                            .setLogituide(location.getLng())
                            .setUserName(phoneNumber)
                            .setAddress(phoneAddress);
                    // These fields are written off the main thread; the message below hands them
                    // to showLocation, which reads them only when that message is handled.
                    textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                    // The city travels as msg.obj, but handleMessage does not read it;
                    // showLocation works from the fields.
                    uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (uiHandler == null) {
                        return;
                    }
                    // Any exception ends here, including a reply whose result has no location,
                    // since location.getLat above would then throw.
                    uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                    uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                }
            }
        }).start();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment alive;
     * once the fragment has been collected, messages are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<AttributionAddressFragment> weakReference;
        private UIHandler(AttributionAddressFragment fragment){
            weakReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttributionAddressFragment fragment = weakReference.get();
            if(fragment == null){
                return;
            }
            switch (msg.what) {
                case SHOW_CACHE_LOCATION:
                    fragment.showCacheLocation();
                    break;
                case SHOW_PROGRESS:
                    fragment.showProgress();
                    break;
                case HIDE_PROGRESS:
                    fragment.hideProgress();
                    break;
                case SHOW_UNFIND_DIALOG:
                    fragment.unfindLocationDialog();
                    break;
                case UNFIND_ADDRESS://未找到该号码归属地
                    ToastUtil.showShort(fragment.context, "无法找到该号码归属地！");
                    break;
            }
        }
    }


    /**
     * SHOW_CACHE_LOCATION reaches showLocation through this method.
     */
    private void showCacheLocation() {
        showLocation();
    }

    private void showLocation() {
        // uiHandler is null only after onDestroy, which has also destroyed mMapView.
        if (uiHandler == null) {
            return;
        }
        // CacheInteractor supplies the stored own position when the point is missing or either
        // coordinate is exactly zero. For example, a reply with lat 0 and any lng is replaced by
        // the cached coordinates.
        CacheInteractor cacheInteractor = new CacheInteractor(context);
        //如果传入的经纬度无数据
        if (textOverlayLatLng == null
                || textOverlayLatLng.latitude == 0
                || textOverlayLatLng.longitude == 0) {
            //自己的位置
            double latitude = cacheInteractor.getLatitude();
            double longitude = cacheInteractor.getLongitude();
            textOverlayLatLng = new LatLng(latitude, longitude);
        }
        /***
         * 移动到地图的某一个地方将位置的信息显示在屏幕的中央
         */
        MapStatus.Builder builder = new MapStatus.Builder();
        // The camera animates to the point at zoom 18.0, even when no marker follows.
        builder.target(textOverlayLatLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        if (locationBean == null) {
            return;
        }
        String userName = locationBean.getUserName();
        // locationTime is formatted as month-day hour:minute only when the record has a non-zero
        // time; the record built in findLatLngFromPhoneAddress sets no time.
        String locationTime = "";
        Timestamp timestamp = locationBean.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0) {
            locationTime = TimeUtils.convertTime(timestamp.getTime(),
                    "MM-dd HH:mm");
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_location_icon);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(textOverlayLatLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.clear();
        // The clear just above removes earlier overlays, so only the current query's marker
        // remains.
        mBaiduMap.addOverlay(option);

        tvPhone.setText(userName);
        // Province and city are joined with a space, and the card type gets a fixed prefix.
        tvAddressText.setText(numberAttributionAddressInfo.getProvince() + " " + numberAttributionAddressInfo.getCity());
        tvAreaText.setText(numberAttributionAddressInfo.getArea());
        tvSIMTypeText.setText("中国" + numberAttributionAddressInfo.getType());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Runs from onMapLoaded, after the map view has built its children. It hides the second child
     * when that child is an ImageView or ZoomControls, and also turns zoom controls off through
     * the API.
     */
    private void mapConfig() {
        //隐藏地图自带的缩放控件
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
    public void onResume() {
        // MapView is driven by the fragment lifecycle: onResume, onPause and onDestroy each
        // forward to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Queued messages are removed and uiHandler is set to null, the signal the worker thread
        // checks before posting.
        mListener = null;
        mMapView.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        super.onDestroy();

    }


    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaError(final String err) {
        // Posted through runOnUiThread so the toast shows on the main thread, whatever thread the
        // callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
