/*
 * Shows a simulated friend's current location and history track by swapping two fragments in one
 * container, with all data taken from intent extras. The title text doubles as page state:
 * isTrackPage compares it with historyTitle, so the return icon, the back key and the fragment
 * callbacks can step from the track page back to the location page before the screen is left.
 */
package com.dravetix.position.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.fragment.ExperienceLocationDetailsFragment;
import com.dravetix.position.fragment.ExperienceTrackFragment;
import com.dravetix.position.info.SimulationExperienceInfo;

public class ExperienceLocationDetailsActivity extends BaseActivity implements ExperienceLocationDetailsFragment.OnFragmentInteractionListener, ExperienceTrackFragment.OnFragmentInteractionListener{

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private ExperienceLocationDetailsFragment locationDetailsFragment;
    private ExperienceTrackFragment trackFragment;

    private View rlTitleLayout;
    private TextView tvTitle;
    private String locationTitle = "位置信息";
    private String historyTitle = "历史轨迹";

    private String phoneNumber;
    private String address;
    private SimulationExperienceInfo simulationExperienceInfo;

    /**
     * The extra keys here must match the ones read in initView; the info object is read back with
     * getParcelableExtra, so it travels as a Parcelable.
     */
    public static void startIntent(Context context,String phoneNumber,String address,SimulationExperienceInfo simulationExperienceInfo){
        Intent locationDetailsIntent = new Intent(context,ExperienceLocationDetailsActivity.class);
        locationDetailsIntent.putExtra("phoneNumber",phoneNumber);
        locationDetailsIntent.putExtra("address",address);
        locationDetailsIntent.putExtra("simulationExperienceInfo",simulationExperienceInfo);
        context.startActivity(locationDetailsIntent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_location_details;
    }

    @Override
    public void initView() {
        // Missing extras leave these fields null, and they are handed to the fragments as they
        // are.
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            address = getIntent().getStringExtra("address");
            simulationExperienceInfo = getIntent().getParcelableExtra("simulationExperienceInfo");
        }

        fragmentManager = getSupportFragmentManager();
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        tvTitle = findViewById(R.id.toolbar_title);
        // The base class's return listener is replaced by this activity's onClick, so a tap on the
        // track page goes back to the location page instead of leaving.
        setReturnOnClickListenerCancel();
        findViewById(R.id.ivReturn).setOnClickListener(this);

        // The screen always opens on the location page.
        setTabSelection("定位");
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

    /**
     * Each fragment asks for the other page: the track fragment for the location page, the
     * location fragment for the track page.
     */
    @Override
    public void onHistoryFragmentSwitchover() {
        setTabSelection("定位");
    }

    @Override
    public void onLocationFragmentSwitchover() {
        setTabSelection("轨迹");
    }

    /**
     * Each fragment is built once on first use and reused, replace swaps it into the container,
     * and the title is set to match, which is what isTrackPage later reads. An unknown key commits
     * an empty transaction and leaves the title unchanged. commitAllowingStateLoss lets the swap
     * run after the state has been saved, at the cost of losing it if the state is restored.
     */
    public void setTabSelection(String tab) {
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (tab){
            case "定位":
                if (null == locationDetailsFragment){
                    locationDetailsFragment = ExperienceLocationDetailsFragment.startIntent(phoneNumber,address,simulationExperienceInfo);
                }
                fragmentTransaction.replace(R.id.fragment_container, locationDetailsFragment);
                tvTitle.setText(locationTitle);
                break;
            case "轨迹":
                if (null == trackFragment){
                    trackFragment = ExperienceTrackFragment.startIntent(simulationExperienceInfo);
                }
                fragmentTransaction.replace(R.id.fragment_container, trackFragment);
                tvTitle.setText(historyTitle);
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the track page the back key returns to the location page and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTrackPage()){
            setTabSelection("定位");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * True only while the title equals historyTitle, i.e. after the track key was last selected.
     */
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
}
