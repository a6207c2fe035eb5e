/*
 * Shows another user's location track for one of three days on a Baidu map. initView sets up the
 * map and three day tabs, centres the map, and requests today's history. Each tab change requests
 * the matching day's history. The results arrive in historyEvent, which draws them through
 * showHistory and addLineOption as a polyline with start and end markers, then zooms to fit.
 * MapView lifecycle calls are forwarded from the fragment's own lifecycle and visibility changes.
 * The host activity must implement OnFragmentInteractionListener, which receives the return-button
 * click.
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
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.position.net.net.common.vo.LocationHistory;
import com.dravetix.position.net.requestInterface.HistoryInterface;
import com.dravetix.position.util.DensityUtil;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one person's location track for today, yesterday or the day before. Results arrive through
 * EventBus, which is registered in initView and unregistered in onDestroyView.
 */
public class TrackFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    /**
     * Owned by this fragment: onResume, onPause, onHiddenChanged, onSaveInstanceState and
     * onDestroyView forward to it, so it must be non-null before any of them runs.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private OnFragmentInteractionListener mListener;
    /**
     * Sent as the other user's name in every history query; null if the fragment was built without
     * arguments.
     */
    private String phoneNumber;
    private TabLayout tabLayout;
    /**
     * Label of the selected day, used only to word the "no track" toast in addLineOption; it
     * starts as today to match the first request.
     */
    private String mDay = "今天";
    private List<LocationHistory> mList = new ArrayList<>();
    /**
     * Initial map centre; showLocation replaces it with the cached position when it is null or has
     * a zero coordinate.
     */
    private LatLng latLng;

    /**
     * Packs both values into the arguments Bundle so they survive re-creation; initView reads them
     * back under the same keys.
     */
    public static TrackFragment startIntent(String phoneNumber, LatLng latLng) {
        TrackFragment trackFragment = new TrackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putParcelable("latLng", latLng);
        trackFragment.setArguments(bundle);
        return trackFragment;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_track, container, false);
        initView(view);
        return view;
    }

    /**
     * Order matters: the bus is registered before the first request so the reply cannot be missed,
     * and the map is fetched before listeners and showLocation use mBaiduMap.
     */
    public void initView(View view) {
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            latLng = getArguments().getParcelable("latLng");
        }

        mMapView = view.findViewById(R.id.bmapView);
        tabLayout = view.findViewById(R.id.tabLayout);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);//设置室内图不显示
        mBaiduMap.setOnMapLoadedCallback(this);

        mBaiduMap.setOnMapStatusChangeListener(this);
        view.findViewById(R.id.iv_return).setOnClickListener(this);

        // Builds three tabs with custom TextViews: index 0 today, 1 yesterday, 2 the day before;
        // the tab position later maps to the day offset.
        String day = "今天";
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getActivity());
            if (i == 0) {
                day = "今天";
                textView.setText(day);
                // Styled by hand because the selection listener is added only after all tabs
                // exist, so the automatic selection of the first tab is never reported to it.
                selectView(textView);
            } else if (1 == i) {
                day = "昨天";
                textView.setText(day);
                defaultView(textView);

            } else if (2 == i) {
                day = "前天";
                textView.setText(day);
                defaultView(textView);
            }

            textView.setGravity(Gravity.CENTER);
            //设置tab字体大小
            textView.setTextSize(DensityUtil.dp2px(5));
            //设置tab内边距
            textView.setPadding(0, 10, 0, 10);
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        // Selecting a tab restyles it and loads that day; unselecting restores the default style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps position to a day offset: 0 gives 0, 1 gives -1 and 2 gives -2; mDay is
                // reset first so any other position falls back to today.
                int i = tab.getPosition();
                mDay = "今天";
                int deviation = 0;
                if (i == 1) {
                    deviation = -1;
                    mDay = "昨天";
                } else if (i == 2) {
                    deviation = -2;
                    mDay = "前天";
                }
                TextView textView = (TextView) tab.getCustomView();
                selectView(textView);

                // 根据日偏移计算出日期
                String dateStr = TimeUtils.getMonthAndDayTimeFormat(deviation);
                getLocationData(dateStr);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                defaultView(textView);
            }

            // Tapping the already selected tab does not reload its data.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //导入并配置定位地图
        showLocation();

        // Explicit request for today, since the listener above missed the initial selection.
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    private void selectView(TextView textView) {
        textView.setBackgroundResource(R.drawable.history_menu_selected_background);
        textView.setTextColor(Color.parseColor("#13227A"));
    }

    private void defaultView(TextView textView) {
        textView.setBackgroundResource(R.drawable.history_menu_default_background);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * 请求地点数据
     */
    private void getLocationData(String time) {
        // Without a network, only a toast is shown: no progress indicator and no request, so the
        // map keeps whatever track it had.
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            // Hidden again in historyEvent; the only way the indicator is dismissed here is a
            // received list.
            showProgress();
            QueryLocationHistoryDto dto = new QueryLocationHistoryDto();
            dto.setDay(time);
            dto.setOtherUserName(phoneNumber);
            HistoryInterface.history(dto);
        }
    }

    private void showLocation() {
        CacheInteractor interactor = new CacheInteractor(getActivity());
        // A zero latitude or longitude counts as "no position", so the last cached location is
        // used instead.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(interactor.getLatitude(), interactor.getLongitude());
        }

        MapStatus.Builder builder = new MapStatus.Builder();
        // Street-level zoom for the initial view; a drawn track later overrides it with a
        // distance-based zoom.
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }

    /**
     * 收服务器数据
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> histories) {
        // The progress indicator is hidden even for a null list, but then the map keeps the
        // previous overlays; an empty list still clears them and shows the toast.
        hideProgress();
        if (histories != null) {
            showHistory(histories);
        }
    }


    /**
     * 显示历史记录
     */
    private void showHistory(List<LocationHistory> histories) {
        // Keeps the server's order, because addLineOption treats the first point as the start and
        // the last point as the end.
        if (histories != null) {
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationHistory history : histories) {
                latLngs.add(new LatLng(history.getLatituide(), history.getLogituide()));
            }

            //显示轨迹线
            addLineOption(latLngs);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_return) {
            // Delegates to onSwitchover, which does nothing if the listener was cleared in
            // onDestroy.
            onSwitchover();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets the MapView store its own state in the fragment's bundle.
        mMapView.onSaveInstanceState(bundle);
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
     * 隐藏地图上的部分控件
     */
    private void mapConfig() {
        // 隐藏mapView的第二个子控件（图标或缩放控件）
        View child = mMapView.getChildAt(1);
        // Hides the second child of the map view only if it is an image or zoom control; this runs
        // from onMapLoaded.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏掉mapView中的缩放控制器
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment does not call onPause or onResume, so the map is paused
        // and resumed here as well.
        if (hidden) {
            mMapView.onPause();
        } else {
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
     * 显示轨迹线及起点、终点图标
     **/
    private void addLineOption(List<LatLng> latLngs) {
        //清除原先的overlay
        mBaiduMap.clear();
        // The map is cleared first, so an empty day removes the previous day's track as well as
        // showing the toast.
        if (latLngs == null || latLngs.size() == 0) {
            Toast.makeText(context, "没有找到" + mDay + "历史轨迹记录", Toast.LENGTH_LONG).show();
        } else {
            // A failure while drawing the line is only printed; the markers and the camera move
            // below still happen.
            try {
                OverlayOptions lineOptions = new PolylineOptions().width(13)
                        .color(getResources().getColor(R.color.colorPrimaryDark))
                        .points(latLngs);
                Polyline line = (Polyline) mBaiduMap.addOverlay(lineOptions);
                line.setZIndex(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //开始图标
            LatLng pointStart = latLngs.get(0);
            // Start and end markers sit above the line (z 8 versus 3). With a single point, both
            // markers share that position.
            BitmapDescriptor startBD = BitmapDescriptorFactory
                    .fromResource(R.mipmap.track_map_start);
            OverlayOptions startOverLay = new MarkerOptions().position(pointStart).icon(startBD)
                    .zIndex(8).draggable(true);

            //结束图标
            LatLng pointEnd = latLngs.get(latLngs.size() - 1);
            BitmapDescriptor endBD = BitmapDescriptorFactory.fromResource(R.mipmap.track_map_end);
            OverlayOptions endOverLay = new MarkerOptions().position(pointEnd).icon(endBD)
                    .zIndex(8).draggable(true);

            mBaiduMap.addOverlay(startOverLay);
            mBaiduMap.addOverlay(endOverLay);
            // The camera centres on the midpoint of the start and end points only, not on the
            // whole track, so loops or detours may fall outside the view.
            double lat_middle = (pointStart.latitude + pointEnd.latitude) / 2;
            double lon_middle = (pointStart.longitude + pointEnd.longitude) / 2;
            LatLng pointMiddle = new LatLng(lat_middle, lon_middle); //中间点

            //计算起点到终点的距离
            int distance = (int) DistanceUtil
                    .getDistance(pointStart, pointEnd);
            // Counts the thresholds in this descending list that are at least the start-to-end
            // distance in metres, stopping at the first smaller one. For example, 3000 m passes
            // the first ten thresholds (down to 5000), so n is 10 and the zoom is 13. A distance
            // of 0 passes all 17 thresholds, giving 20. Anything over 2000000 gives 3.
            int[] distance_leval = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000,
                    25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
            int n = 0;
            for (int dis : distance_leval) {
                if (dis >= distance) {
                    n += 1;
                } else {
                    break;
                }
            }
            //缩放级别从3开始
            n += 3;
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(pointMiddle, n);
            mBaiduMap.animateMapStatus(update);
        }
    }

    public void onSwitchover() {
        if (mListener != null) {
            mListener.onHistoryFragmentSwitchover();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement the callback, so onSwitchover
        // never needs to cast.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered before the map is destroyed so that a late history event cannot draw on a
        // destroyed MapView.
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in onDestroy, so a click arriving after this point is ignored by onSwitchover.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onHistoryFragmentSwitchover();
    }
}
