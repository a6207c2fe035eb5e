/*
 * Shows one person's location trail for today, yesterday or the day before on a Baidu map.
 * initView reads the phone number and position passed by startIntent, builds three day tabs,
 * centres the map on that position and asks HistoryInterface for today's history; picking a tab
 * asks for that day instead. The answer comes back through EventBus to historyEvent on the main
 * thread, which turns it into points that addLineOption draws as a line with start and end
 * markers. The activity registers with EventBus in initView and unregisters in onDestroy, and
 * mDay, set by the tab listener, names the day in the empty-result message.
 */
package com.dravetix.position.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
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
 * 历史轨迹
 */
public class TrackActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {

    private MapView mMapView = null;
    private TabLayout tabLayout;
    private BaiduMap mBaiduMap;

    /**
     * Label of the day last requested, used only in the "no trail found" toast; it starts as today
     * to match the first request made in initView.
     */
    private String mDay = "今天";
    private List<LocationHistory> mList = new ArrayList<>();
    private String phoneNumber;
    private LatLng latLng;


    /**
     * The extra keys "phoneNumber" and "latLng" must match the ones read back in initView; the
     * LatLng travels as a Parcelable extra.
     */
    public static void startIntent(Context context, String phoneNumber, LatLng latLng) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_track;
    }

    @Override
    public void initView() {

        EventBus.getDefault().register(this);
        showBack();
        setTitle("历史足迹");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            latLng = getIntent().getParcelableExtra("latLng");
        }
        // 获取地图控件引用
        mMapView = findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);
        mBaiduMap = mMapView.getMap();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 设置地图监听
        // 地图加载完成
        mBaiduMap.setOnMapLoadedCallback(this);
        // 地图变化
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setIndoorEnable(false);//关闭室内图

        // Tab index 0, 1 and 2 map to day offsets 0, -1 and -2, the same offsets the selection
        // listener uses to build the request date.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView view = new TextView(TrackActivity.this);
            if (i == 0) {
                view.setText("今天\n" + TimeUtils.getMonthAndDay(0));
            } else if (1 == i) {
                view.setText("昨天\n" + TimeUtils.getMonthAndDay(-1));
            } else if (2 == i) {
                view.setText("前天\n" + TimeUtils.getMonthAndDay(-2));
            }
            view.setGravity(Gravity.CENTER);
            view.setTextSize(DensityUtil.dp2px(5));
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection resets mDay before the request so the toast in addLineOption
                // names the day whose data just came back as empty.
                int position = tab.getPosition();
                int offset = 0;
                mDay = "今天";
                if (position == 1) {
                    mDay = "昨天";
                    offset = -1;
                } else if (position == 2) {
                    mDay = "前天";
                    offset = -2;
                }
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(offset));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The map is centred on the person's position before any history arrives, so the screen
        // shows something while the request runs.
        showLocation();
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    private void getLocationData(String timeStr) {
        // Without a network the whole screen is closed, including when the user only switches
        // tabs.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress indicator shown here is hidden in historyEvent when the result event
        // arrives.
        showProgress();
        HistoryInterface.history(new QueryLocationHistoryDto()
                .setDay(timeStr)
                .setOtherUserName(phoneNumber));
    }


    private void showLocation() {
        CacheInteractor cacheInteractor = new CacheInteractor(this);
        // A missing position, or one with either coordinate at exactly 0, is treated as unknown
        // and replaced by the cached coordinates from CacheInteractor.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(cacheInteractor.getLatitude(), cacheInteractor.getLongitude());
        }
        // 地图缩放，自己所在位置
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> list) {
        hideProgress();
        if (list != null) {
            showHistory(list);
        }
    }


    private void showHistory(List<LocationHistory> result) {
        if (result == null) return;
        List<LatLng> list = new ArrayList<>();
        for (LocationHistory history : result) {
            // Each history record becomes one point in the list's order, so the first and last
            // records become the start and end markers.
            list.add(new LatLng(history.getLatituide(), history.getLogituide()));
        }
        addLineOption(list);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 设置地图控件
     */
    private void mapConfig() {
        // 去掉缩放控件
        View v = mMapView.getChildAt(1);
        if (v != null && (v instanceof ImageView || v instanceof ZoomControls)) {
            v.setVisibility(View.INVISIBLE);
        }
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
    }


    // -------------------------------- 百度地图 回调
    @Override
    public void onMapLoaded() {
        mapConfig();

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
    }


    // -------------------------------- 生命周期
    @Override
    protected void onResume() {
        // The MapView is told about resume and pause so it follows the activity's lifecycle.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    private void addLineOption(List<LatLng> points) {
        // Clearing first removes the previous day's line and markers, so an empty result leaves a
        // blank map under the toast.
        mBaiduMap.clear();
        if (points == null || points.size() == 0) {
            Toast.makeText(context, "没有找到" + mDay + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while adding the line is printed and skipped, so the start and end markers are
        // still drawn.
        try {
            OverlayOptions lineOptions = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(points);
            ((Polyline) mBaiduMap.addOverlay(lineOptions)).setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a single point, first and last are the same, so both markers sit on one spot.
        final LatLng first = points.get(0);
        BitmapDescriptor firstbitmap = BitmapDescriptorFactory.fromResource(R.mipmap.track_map_start);
        OverlayOptions firstOverlay = new MarkerOptions()
                .position(first)
                .icon(firstbitmap)
                .zIndex(8).draggable(true);

        LatLng last = points.get(points.size() - 1);
        BitmapDescriptor bitmap_last = BitmapDescriptorFactory.fromResource(R.mipmap.track_map_end);
        OverlayOptions overlay_last = new MarkerOptions()
                .position(last)
                .icon(bitmap_last)
                .zIndex(8).draggable(true);

        //绘制起点终点覆盖物
        mBaiduMap.addOverlay(firstOverlay);
        mBaiduMap.addOverlay(overlay_last);
        // The map centres on the midpoint of the start and end points, not on the middle of the
        // whole trail.
        double centerLat = (first.latitude + last.latitude) / 2;
        double centerLon = (first.longitude + last.longitude) / 2;
        LatLng center = new LatLng(centerLat, centerLon);
        int[] distanceLevels = {
                2000000,
                1000000,
                500000,
                200000,
                100000,
                50000,
                25000,
                20000,
                10000,
                5000,
                2000,
                1000,
                500,
                100,
                50,
                20,
                0

        };
        // Only the straight distance between start and end, in metres, picks the zoom; a loop that
        // returns to its start zooms in as if the trail were short.
        int distance = (int) DistanceUtil.getDistance(first, last);

        // 第一个小于起终点距离的刻度决定缩放等级
        int zoom = 0;
        // Counts how many levels are at least the distance. For example, at 300 m, entries 2000000
        // down to 500 (13 of them) pass and 100 stops the loop, so zoom is 13 and becomes 16. At 0
        // m all 17 pass, giving 20; above 2000000 m none pass, giving 3.
        for (; zoom < distanceLevels.length && distanceLevels[zoom] >= distance; zoom++) {
        }
        zoom += 3;

        //设置缩放等级
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(center, zoom);
        mBaiduMap.animateMapStatus(msu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before the MapView is destroyed stops a late history event from drawing on
        // a destroyed map.
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
    }
}
