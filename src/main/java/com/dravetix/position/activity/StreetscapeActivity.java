/*
 * Shows the street-level panorama at a location passed in by the caller, or at the cached device
 * location when no usable one is given. startIntent launches it for a result with
 * LocationDetailsActivity.JUMPCODE. initView reads the extras, configures the PanoramaView and
 * loads it, and the listener callbacks switch its visibility. While open it subscribes to
 * SetSharingLocationMsg; when the viewed user stops sharing, it shows a notice whose button
 * returns RESULT_OK and closes the screen.
 */
package com.dravetix.position.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dravetix.position.R;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.info.SetSharingLocationMsg;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.util.NetUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class StreetscapeActivity extends BaseActivity implements PanoramaViewListener {

    private PanoramaView mPanoramaView;
    private LatLng mLatlng;
    private String phone; //被请求位置信息的用户名
    //开放位置提示框
    private DialogTextViewBuilder dialogTextViewBuilder;

    /**
     * The LatLng travels as a Parcelable extra and is read back with getParcelableExtra in
     * initView. The request code lets the caller recognise the RESULT_OK that is set when sharing
     * ends.
     */
    public static void startIntent(Activity activity, LatLng latLng, String phone) {
        Intent intent = new Intent(activity, StreetscapeActivity.class);
        intent.putExtra("latLng", latLng);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, LocationDetailsActivity.JUMPCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Panorama manager setup runs before super.onCreate, so it comes ahead of everything the
        // base class does during creation; the permission-state callback is ignored.
        if (!BMapManager.isIllegalPanoSDKUser()) {//该应用的密钥合法，进行地图初始化与其他具体操作
            new BMapManager(getApplicationContext()).init(new MKGeneralListener() {
                @Override
                public void onGetPermissionState(int i) {

                }
            });
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_panorama_streetscape;
    }

    @Override
    public void initView() {
        showBack();
        setTitle("街道");
        // The extras may be absent; mLatlng then stays null and showPanoramaView substitutes the
        // cached location.
        if (getIntent() != null) {
            mLatlng = getIntent().getParcelableExtra("latLng");
            phone = getIntent().getStringExtra("phone");
        }
        mPanoramaView = findViewById(R.id.panorama);

        // 设置全景图像素
        mPanoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        mPanoramaView.setPanoramaViewListener(this);

        showPanoramaView();

        EventBus.getDefault().register(this);
    }

    private void showPanoramaView() {
        LatLng latLng = mLatlng;
        // A coordinate of exactly 0 on either axis is treated as missing, and the substituted
        // value is also kept in mLatlng.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            CacheInteractor cacheInteractor = new CacheInteractor(context);
            latLng = new LatLng(cacheInteractor.getLatitude(), cacheInteractor.getLongitude());
            mLatlng = latLng;
        }


        // Converts from the COMMON coordinate type into the map SDK's coordinate system before the
        // panorama request.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        LatLng dest = converter.convert();
        final double latitude = dest.latitude;
        final double longitude = dest.longitude;

        if (NetUtil.isNetWorkAvailable(this)) {
            // setPanorama takes longitude first, then latitude.
            mPanoramaView.setPanorama(longitude, latitude);
            mPanoramaView.setVisibility(View.VISIBLE);
        } else {
            // When offline, the view is removed from the layout and nothing is requested; this
            // activity makes no later retry.
            mPanoramaView.setVisibility(View.GONE);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onLoadPanoramaEnd(String json) {
        // Posted with runOnUiThread so that the view is changed only on the UI thread, whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPanoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 当全景图加载失败后的回调函数。
     */
    @Override
    public void onLoadPanoramaError(final String error) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // INVISIBLE keeps the view's space in the layout, unlike the GONE used when
                // offline.
                mPanoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mPanoramaView != null) {
            // Releases the panorama view's resources before the base teardown runs.
            mPanoramaView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCustomMarkerClick(String key) {

    }

    @Override
    public void onDescriptionLoadEnd(String key) {

    }

    @Override
    public void onMessage(String key, int code) {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMoveStart() {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg msg) {
        // Only events about the user being viewed count. The call is made on the event's name, so
        // a null phone simply never matches.
        if (msg.getUserName().equals(phone)) {
            //如果当前已经有提示框不去进行新的提示框
            if (dialogTextViewBuilder == null || !dialogTextViewBuilder.getAlertDialog().isShowing()) {
                //取消共享了,要关掉所有跟正在查看该用户的页面
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(
                        context, "开放位置提示", msg.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。", "我知道了")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                // The caller that used JUMPCODE receives RESULT_OK with an empty
                                // Intent as its cue.
                                StreetscapeActivity.this.setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }).build(false);
            }
        }
    }

}
