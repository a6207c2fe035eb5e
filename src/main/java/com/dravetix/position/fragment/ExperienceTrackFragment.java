/*
 * Shows a recorded movement track for one of three days on a Baidu map. The fragment is built
 * through startIntent, which puts the track data into its arguments; initView reads it back, sets
 * up the map and three day tabs, and draws today's track. Selecting a tab picks that day's point
 * list, stores the day label in mDay and calls addLineOption, which clears the map, draws a
 * polyline with start and end markers, and animates the camera to fit them. The map view's pause,
 * resume, save and destroy are forwarded from the fragment lifecycle, and the back button reports
 * to the host through OnFragmentInteractionListener.
 */
package com.dravetix.position.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dravetix.position.R;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.info.SimulationExperienceInfo;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.util.DensityUtil;

import java.util.List;

/**
 * 历史轨迹显示
 */
public class ExperienceTrackFragment extends BaseFragment implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    /**
     * Host activity, set in onAttach and cleared in onDestroy; used only to report the back
     * action.
     */
    private OnFragmentInteractionListener mListener;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TabLayout tabLayout;
    private SimulationExperienceInfo simulationExperienceInfo;

    /**
     * Day label used in the empty-track toast; it is updated before addLineOption runs so the
     * message names the tab just selected.
     */
    private String mDay = "今天";

    public ExperienceTrackFragment() {

    }

    /**
     * Stores the track data under the "simulationExperienceInfo" key, the same key initView reads
     * back from the arguments.
     */
    public static ExperienceTrackFragment startIntent(SimulationExperienceInfo simulationExperienceInfo) {
        ExperienceTrackFragment fragment = new ExperienceTrackFragment();
        Bundle bundle=new Bundle();
        bundle.putParcelable("simulationExperienceInfo", simulationExperienceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_track, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        if(getArguments()!=null){
            simulationExperienceInfo =  getArguments().getParcelable("simulationExperienceInfo");
        }
        mMapView = view.findViewById(R.id.bmapView);
        tabLayout = view.findViewById(R.id.tabLayout);
        // 获取地图控件引用
        mBaiduMap = mMapView.getMap();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 关闭室内图
        mBaiduMap.setIndoorEnable(false);

        // onMapLoaded hides the logo and zoom controls; the status-change callbacks at the end of
        // the class are empty.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        view.findViewById(R.id.iv_return).setOnClickListener(this);

        //创建tab
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getActivity());
            if (i == 0) {
                textView.setText("今天");
                selectView(textView);
            } else if (1 == i) {
                textView.setText("昨天");
                defaultView(textView);
            } else if (2 == i) {
                textView.setText("前天");
                defaultView(textView);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtil.dp2px(5));
            textView.setPadding(0, 10, 0, 10);

            // The custom view must stay a TextView, because both tab listener callbacks cast it
            // back to TextView for restyling.
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any position other than 0 to 2 leaves list null, which addLineOption reports as
                // no record for mDay.
                int i = tab.getPosition();
                List<LatLng> list = null;
                if (i == 0) {
                    list = simulationExperienceInfo.getToDayLatLngs();
                    mDay = "今天";
                } else if (i == 1) {
                    list = simulationExperienceInfo.getYesterdayLatLngs();
                    mDay = "昨天";
                } else if (i == 2) {
                    list = simulationExperienceInfo.getVorgesternLatLngs();
                    mDay = "前天";
                }
                // Only the newly selected tab is restyled here; the previous one is reset by
                // onTabUnselected.
                TextView textView = (TextView) tab.getCustomView();
                selectView(textView);
                addLineOption(list);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                defaultView(textView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //显示初始位置
        List<LatLng> todayList = simulationExperienceInfo.getToDayLatLngs();
        // Centres on today's first point, or on the cached location when the list is null or
        // empty; when there are points, addLineOption then issues a second animation that fits the
        // track.
        showLocation(todayList != null && !todayList.isEmpty() ? todayList.get(0) : null);
        addLineOption(simulationExperienceInfo.getToDayLatLngs());
    }

    private void selectView(TextView view) {
        view.setBackgroundResource(R.drawable.history_menu_selected_background);
        view.setTextColor(Color.parseColor("#13227A"));
    }

    private void defaultView(TextView view) {
        view.setBackgroundResource(R.drawable.history_menu_default_background);
        view.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Falls back to the cached coordinates from CacheInteractor when the point is null or either
     * coordinate is exactly zero, then animates to zoom level 18.
     */
    private void showLocation(LatLng llInitPoint){
        CacheInteractor cacheInteractor = new CacheInteractor(getActivity());
        if (llInitPoint == null || llInitPoint.latitude == 0 || llInitPoint.longitude == 0) {
            llInitPoint = new LatLng(cacheInteractor.getLatitude(),cacheInteractor.getLongitude());
        }

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(llInitPoint).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case  R.id.iv_return:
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
     * 设置百度地图logo
     */
    private void mapConfig() {
        // 隐藏logo
        View child = mMapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls; any other
        // view at that index stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    /**
     * 隐藏布局 暂停地图相应事件
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding through a fragment transaction does not call onPause, so the map is paused and
        // resumed here as well.
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    /**
     * 恢复地图相应事件
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * 暂停地图响应事件
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 给地图绘制线
     * @param points
     */
    private void addLineOption(List<LatLng> points) {
        //清除地图上的其他控件
        mBaiduMap.clear();
        // Overlays are already cleared at this point, so a null or empty list leaves a blank map
        // together with a toast naming mDay.
        if(points == null || points.size() == 0){
            Toast.makeText(context,"没有找到"+mDay+"历史轨迹记录",Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while building or adding the polyline is only printed; the markers and the
        // camera move below still run.
        try {
            OverlayOptions ooPolyline = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(points);
            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            // zIndex 3 keeps the line beneath the start and end markers, which use zIndex 8.
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //添加开始和终点图标
        LatLng llA = points.get(0);//起点
        BitmapDescriptor bdA = BitmapDescriptorFactory
                .fromResource(R.mipmap.track_map_start);
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
                .zIndex(8).draggable(true);
        LatLng llB = points.get(points.size() - 1);//终点
        BitmapDescriptor bdB = BitmapDescriptorFactory
                .fromResource(R.mipmap.track_map_end);
        OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdB)
                .zIndex(8).draggable(true);
        mBaiduMap.addOverlay(ooA);
        mBaiduMap.addOverlay(ooB);

        //改变显示的中点
        double x = llA.latitude + llB.latitude;
        // The centre is the plain average of the start and end coordinates; intermediate points
        // play no part. Example: (30.0, 120.0) and (30.2, 120.4) give (30.1, 120.2).
        x = x / 2;
        double y = llA.longitude + llB.longitude;
        y = y / 2;
        LatLng cenpt = new LatLng(x, y);
        //定义地图缩放级别
        int[] distance={2000000,1000000,500000,200000,100000,50000,25000,20000,10000,5000,2000,1000,500,100,50,20,0};
        //计算两点距离
        int juli = (int)DistanceUtil.getDistance(llA, llB);
        // Zoom comes from the straight start-to-end distance: the first threshold smaller than
        // juli, at index i, gives zoom i+3. Example: 30000 m first exceeds 25000 at index 6, so
        // zoom 9; 10 m matches only the final 0 at index 16, so zoom 19; 0 m (a single point or a
        // closed loop) matches nothing, so zoom stays 20.
        int zoom=20;
        for (int i=0;i<17;i++){
            if (distance[i]<juli){
                zoom=i+3;
                break;
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt,
                zoom);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * 切换回主页面
     */
    public void onSwitchover(){
        // Does nothing once onDestroy has cleared mListener.
        if (mListener !=null){
            mListener.onHistoryFragmentSwitchover();
        }
    }

    /**
     * Activity连接 用于切换到主页面
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 记得在不需要的时候移除listener，否则有内存泄露
        mListener=null;
        // The map view is destroyed together with the fragment, after the listener has been
        // dropped.
        mMapView.onDestroy();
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
     * 信息交互接口
     */
    public interface OnFragmentInteractionListener {
        /**
         * 切换到主页面
         */
        void onHistoryFragmentSwitchover();
    }
}
