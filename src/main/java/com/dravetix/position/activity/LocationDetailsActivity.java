/*
 * Same two-page location and track screen as the simulated version, but for a real friend named
 * only by a phone number. The track fragment is seeded with the point the location fragment
 * currently shows. An EventBus subscription reacts to that friend's sharing changes, and a result
 * with JUMPCODE closes the screen.
 */
package com.dravetix.position.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.fragment.LocationDetailsFragment;
import com.dravetix.position.fragment.TrackFragment;
import com.dravetix.position.info.SetSharingLocationMsg;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Details for one friend, identified by the phone number in EXTRA_PHONE. It closes its view when
 * that friend stops sharing their location.
 */
public class LocationDetailsActivity extends BaseActivity implements TrackFragment.OnFragmentInteractionListener, LocationDetailsFragment.OnFragmentInteractionListener {

    /**
     * The value stored under this key is the friend's phone number as a String.
     */
    public static final String EXTRA_PHONE = "extra_bean";
    /**
     * Request code: a RESULT_OK coming back with it makes onActivityResult finish this screen.
     */
    public static int JUMPCODE = 1002;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private LocationDetailsFragment locationDetailsFragment;
    private TrackFragment trackFragment;

    private View rlTitleLayout;
    private TextView tvTitle;
    private String locationTitle = "位置信息";
    private String historyTitle = "历史轨迹";

    private String phoneNumber;
    /**
     * Holds the last "sharing closed" dialog so that repeated events do not stack several copies.
     */
    private DialogTextViewBuilder dialogTextViewBuilder;

    public static void startIntent(Context context,String phoneNumber){
        Intent locationDetailsIntent = new Intent(context,LocationDetailsActivity.class);
        locationDetailsIntent.putExtra(EXTRA_PHONE,phoneNumber);
        context.startActivity(locationDetailsIntent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_location_details;
    }

    @Override
    public void initView() {
        // Without an intent, phoneNumber stays null, and no sharing event will match it.
        if (getIntent() != null)
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE);

        fragmentManager = getSupportFragmentManager();
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        tvTitle = findViewById(R.id.toolbar_title);
        setReturnOnClickListenerCancel();
        findViewById(R.id.ivReturn).setOnClickListener(this);

        setTabSelection("定位");

        // Registered after the first page is set up and unregistered in onDestroy, so events only
        // arrive while the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ivReturn) {
            if (isTrackPage()){
                setTabSelection("定位");
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onHistoryFragmentSwitchover() {
        setTabSelection("定位");
    }

    @Override
    public void onLocationFragmentSwitchover() {
        setTabSelection("轨迹");
    }

    public void setTabSelection(String tab) {
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (tab){
            case "定位":
                if (null == locationDetailsFragment){
                    locationDetailsFragment = LocationDetailsFragment.startIntent(phoneNumber);
                }
                fragmentTransaction.replace(R.id.fragment_container, locationDetailsFragment);
                tvTitle.setText(locationTitle);
                break;
            case "轨迹":
                if (null == trackFragment){
                    // Precondition: locationDetailsFragment must already exist, which holds
                    // because initView always selects the location page first. The coordinate is
                    // captured only once, because trackFragment is then reused.
                    trackFragment = TrackFragment.startIntent(phoneNumber,locationDetailsFragment.getTextOverlayLatLng());
                }
                fragmentTransaction.replace(R.id.fragment_container, trackFragment);
                tvTitle.setText(historyTitle);
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isTrackPage()){
            setTabSelection("定位");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isTrackPage(){
        if (tvTitle.getText().toString().equals(historyTitle)){
            return true;
        }else {
            return false;
        }
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (null != locationDetailsFragment)
            transaction.hide(locationDetailsFragment);
        if (null != trackFragment)
            transaction.hide(trackFragment);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg setSharingLocationMsg) {
        // The event's user name is compared with the phone number from the intent, so only this
        // friend's change reacts.
        if (setSharingLocationMsg.getUserName().equals(phoneNumber)) {
            // A new dialog is built only if none exists or the last one was closed; for example, a
            // second event arriving while the first dialog is open is dropped.
            if (dialogTextViewBuilder == null || !dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(context, "开放位置提示", setSharingLocationMsg.getUserName() + " 关闭了开放位置，您不能再查看该好友的位置信息。", "立即退出")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                // Leaving is the only action offered once the friend has stopped
                                // sharing.
                                finish();
                            }
                        }).build(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JUMPCODE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered while the base class tears
        // the screen down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
