/*
 * Shows one simulated location for a phone number on a Baidu map, with buttons to open street
 * view, pick a navigation app, or ask the host to switch fragments. startIntent packs the number,
 * an address string and a SimulationExperienceInfo into the arguments, and initView reads them
 * back, fills the text views, sets up the map and draws the first of today's points through
 * showLocation. showLocation centres the camera on that point, falling back to the cached own
 * position when it is missing or zero, adds a marker and shows the current system time. The street
 * view and navigation buttons both use the textOverlayLatLng that showLocation leaves behind.
 */
package com.dravetix.position.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravetix.position.R;
import com.dravetix.position.activity.StreetscapeActivity;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.dialog.DialogMapSelector;
import com.dravetix.position.info.SimulationExperienceInfo;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.util.TimeUtils;
import com.dravetix.position.util.ToastUtil;

public class ExperienceLocationDetailsFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener {
    //地图视图
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private String phoneNumber;
    private SimulationExperienceInfo simulationExperienceInfo;
    //位置标注坐标
    private LatLng textOverlayLatLng;
    private OnFragmentInteractionListener mListener;

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvLocationTime;

    /**
     * The bundle keys here must match the ones initView reads; the info object is stored as a
     * Parcelable.
     */
    public static ExperienceLocationDetailsFragment startIntent(String phone, String address, SimulationExperienceInfo info){
        ExperienceLocationDetailsFragment fragment = new ExperienceLocationDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        bundle.putString("address", address);
        bundle.putParcelable("simulationExperienceInfo", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * After initView this is never null, because showLocation replaces a missing point with the
     * cached own position.
     */
    public LatLng getTextOverlayLatLng(){
        return textOverlayLatLng;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_location_details, container, false);
        initView(mRootView);

        return mRootView;
    }

    public void initView(View view) {
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvLocationTime = view.findViewById(R.id.tvLocationTime);
        // All three buttons route to this fragment's onClick.
        view.findViewById(R.id.panorama).setOnClickListener(this);
        view.findViewById(R.id.switchover).setOnClickListener(this);
        view.findViewById(R.id.navi).setOnClickListener(this);
        // The arguments are required: simulationExperienceInfo, read here, is dereferenced a few
        // lines below with no null check.
        if(getArguments() != null){
            phoneNumber = getArguments().getString("phoneNumber");
            tvPhone.setText("手机号：" + phoneNumber);
            tvAddress.setText(getArguments().getString("address"));
            simulationExperienceInfo = getArguments().getParcelable("simulationExperienceInfo");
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

        // Only the first of the day's points is shown.
        textOverlayLatLng = simulationExperienceInfo.getToDayLatLngs().get(0);
        // Runs on every view creation, so a new marker and the current time are drawn each time
        // the view is built.
        showLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.panorama:
                if (textOverlayLatLng != null) {
                    // Street view opens at the shown point and carries the phone number along.
                    StreetscapeActivity.startIntent(getActivity(), textOverlayLatLng, phoneNumber);
                } else {
                    ToastUtil.showShort(context, "该好友暂未使用定位");
                }
                break;
            case R.id.navi:
                if (textOverlayLatLng != null) {
                    DialogMapSelector dialogMapSelector = new DialogMapSelector(getActivity());
                    // The navigation app chooser gets the same point shown on the map.
                    dialogMapSelector.setLatLng(textOverlayLatLng).show();
                } else {
                    ToastUtil.showShort(getContext(), "该好友暂未使用定位");
                }
                break;
            case R.id.switchover:
                onSwitchover();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Runs from onMapLoaded. It hides the map view's second child when that child is an ImageView
     * or ZoomControls, and also turns zoom controls off through the API.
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

    /**
     * 隐藏时暂停地图，显示时恢复地图
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Needed because showing or hiding a fragment in a transaction does not call onPause or
        // onResume.
        super.onHiddenChanged(hidden);
        if(hidden){
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    @Override
    public void onResume() {
        // onResume and onPause forward to MapView just as onHiddenChanged does.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Adds a marker without clearing the map first. The time shown is the device's current time,
     * not a time taken from the data.
     */
    private void showLocation(){
        // A point counts as missing when it is null or has a zero in either coordinate; for
        // example, (0, 0) is replaced by the position cached in CacheInteractor.
        CacheInteractor cacheInteractor = new CacheInteractor(getActivity());
        //如果传入的经纬度无数据
        if(textOverlayLatLng == null
                || textOverlayLatLng.latitude == 0
                || textOverlayLatLng.longitude == 0){
            //自己的位置
            double latitude = cacheInteractor.getLatitude();
            double longitude = cacheInteractor.getLongitude();
            textOverlayLatLng = new LatLng(latitude, longitude);
        }
        /***
         * 移动到地图的某一个地方将位置的信息显示在屏幕的中央
         */
        MapStatus.Builder builder = new MapStatus.Builder();
        // The camera animates to the point at zoom 18.0.
        builder.target(textOverlayLatLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        // Records when the screen was drawn, formatted from year down to second.
        String locationTime = TimeUtils.getSystemTime("yyyy-MM-dd HH:mm:ss");

        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_location_icon);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(textOverlayLatLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);


        tvLocationTime.setText("时间:" + locationTime);
    }



    /**
     * Does nothing once onDestroy has cleared mListener.
     */
    public void onSwitchover(){
        if (mListener != null) {
            mListener.onLocationFragmentSwitchover();
        }
    }

    /**
     * Implemented by the host activity and required in onAttach; the switch button calls it.
     */
    public interface OnFragmentInteractionListener{
        void onLocationFragmentSwitchover();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
        // The map view is destroyed together with the fragment.
        mMapView.onDestroy();
    }
}
