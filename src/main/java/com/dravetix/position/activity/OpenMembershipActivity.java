/*
 * Lets the user pick a membership product and a payment method, start the payment, and then
 * confirm it with the server. The product list is requested through PayInterface and arrives as an
 * event-bus post handled by VipBus, which fills the adapter and preselects the first item. The pay
 * button checks the network, phone and selection before calling PayInterface.pay. A successful
 * PayMembershipEvent carrying the order number then starts a background poll of the order status.
 * Once the order is paid, the poll refreshes the cached user features and posts a PayResultEvent,
 * and its handler shows a final dialog that closes the screen.
 */
package com.dravetix.position.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dravetix.position.R;
import com.dravetix.position.adapter.MembershipProductAdapter;
import com.dravetix.position.info.eventbus.PayMembershipEvent;
import com.dravetix.position.net.PayDao;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.BaseDto;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.OrderStatusDto;
import com.dravetix.position.net.net.common.vo.LoginVO;
import com.dravetix.position.net.net.common.vo.OrderVO;
import com.dravetix.position.net.net.common.vo.ProductVO;
import com.dravetix.position.net.net.common.vo.UserFeatureVO;
import com.dravetix.position.net.net.constants.PayTypeEnum;
import com.dravetix.position.net.requestInterface.PayInterface;
import com.dravetix.position.net.requestInterface.PayResultEvent;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenMembershipActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private RecyclerView recyclerView;
    private Button payButton;
    private MembershipProductAdapter membershipProductAdapter;

    private AppCompatCheckBox cbAliy;
    private AppCompatCheckBox cbWechat;
    private RelativeLayout wechatPayContainer;
    private RelativeLayout aliyPayContainer;
    private View tvPayHint;
    private AppCompatEditText etPhone;
    private TextView tvPhone;

    /**
     * Keeps the polling loop in getOrderStatus running. The main thread sets it true before the
     * worker starts, and the worker sets it false once the order reaches paid, refunded or closed,
     * so it is shared across both threads.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(false);

    private IWXAPI api;

    private float payMoney;


    @Override
    protected int layoutId() {
        return R.layout.activity_open_membership;
    }

    @Override
    protected void initView() {
        // Registered first so that the product-list and payment events posted later reach this
        // activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("购买会员");
        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        cbAliy = findViewById(R.id.cbAliy);
        etPhone = findViewById(R.id.etPhone);
        cbWechat = findViewById(R.id.cbWechat);
        wechatPayContainer = findViewById(R.id.wechatPayContainer);
        aliyPayContainer = findViewById(R.id.aliyPayContainer);
        tvPayHint = findViewById(R.id.tvPayHint);
        tvPhone = findViewById(R.id.tvPhone);

        payButton.setOnClickListener(this);
        cbAliy.setOnClickListener(this);
        cbWechat.setOnClickListener(this);

        initWechatPay();
        initRecyclerView();
        tvPhone.setText(CacheUtils.getLoginData().getUserName());
        boolean configBoolean = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        // The hint shows when the cached login config flag is set or the user is already a VIP.
        tvPayHint.setVisibility(configBoolean || ValidationUtil.isVIP() ? View.VISIBLE : View.GONE);
        // With no WeChat app id in the cached config, the WeChat row is hidden and Alipay is
        // preselected.
        boolean noWechatAppId = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        wechatPayContainer.setVisibility(noWechatAppId ? View.GONE : View.VISIBLE);
        cbAliy.setChecked(noWechatAppId);
        cbWechat.setChecked(!noWechatAppId);
        // The Alipay setting is applied last, so its checkbox states replace the two just set.
        // With Alipay enabled, Alipay ends up checked whatever the WeChat app id is; with it
        // disabled, WeChat ends up checked.
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        aliyPayContainer.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
        cbAliy.setChecked(!disableAlipay);
        cbWechat.setChecked(disableAlipay);
        // Sent last, after the adapter exists, because VipBus writes into that adapter.
        getRootVipList();
    }

    private void initRecyclerView() {
        membershipProductAdapter = new MembershipProductAdapter(this);
        recyclerView.setAdapter(membershipProductAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void getRootVipList() {
        // The progress indicator stays up until VipBus hides it.
        showProgress();
        PayInterface.getProductList();
    }

    /**
     * Receives the product list posted on the event bus. It runs on the main thread because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void VipBus(List<ProductVO> list) {
        if (list != null && list.size() > 0) {
            payButton.setClickable(true);
            // The first product is both stored as the adapter's selection and flagged checked, so
            // it shows as selected and payVip has a product even if the user taps nothing.
            membershipProductAdapter.setCheckedProduct(list.get(0));
            membershipProductAdapter.getCheckedProduct().setChecked(true);
            setData(list);
        } else {
            // A null or empty list disables paying and offers a retry.
            showGetDataFail();
        }
        // Runs on both branches and closes the progress opened by getRootVipList.
        hideProgress();
    }

    private void setData(List<ProductVO> datas) {
        if (membershipProductAdapter != null) {
            membershipProductAdapter.setDatas(datas);
        }
    }

    private void showGetDataFail() {
        // Clickable is restored only when VipBus later receives a non-empty list.
        payButton.setClickable(false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reruns the whole request, including a fresh progress indicator.
                        getRootVipList();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                payVip();
                break;
            // The two checkboxes act as a radio pair: the tapped one is forced checked and the
            // other is cleared. Tapping an already checked box therefore leaves it checked.
            case R.id.cbAliy:
                cbAliy.setChecked(true);
                cbWechat.setChecked(false);
                break;
            case R.id.cbWechat:
                cbWechat.setChecked(true);
                cbAliy.setChecked(false);
                break;
        }

    }

    private void payVip() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed phone must pass ValidationUtil.isPhone. A failure outlines the field in red,
        // and the normal background comes back only once the number passes.
        if (!ValidationUtil.isPhone(etPhone.getText().toString().trim())) {
            ToastUtil.showShort(this, "请输入联系手机");
            etPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_red_background));
            return;
        }
        etPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_background1));

        if (!cbAliy.isChecked() && !cbWechat.isChecked()) {
            Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // Alipay is used whenever its box is checked; WeChat is used only when Alipay is
        // unchecked.
        PayTypeEnum payTypeEnum = cbAliy.isChecked() ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        // Paying needs a product selected in the adapter; without one, a toast asks the user to
        // pick one.
        if (membershipProductAdapter != null && membershipProductAdapter.getCheckedProduct() != null) {
            PayInterface.pay(this, membershipProductAdapter.getCheckedProduct(), payTypeEnum, etPhone.getText().toString().trim());
        } else {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    public void onDestroy() {
        // Clears the activity held by the PayDao singleton before the base teardown runs.
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Used for success and failure messages alike. The dialog can only be closed by its button,
     * which returns RESULT_OK and finishes the screen in every case.
     */
    private void showPaySuccessDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayMembershipEvent payMembershipEvent) {
        // Only a successful payment starts polling, keyed by its order number; a failed one just
        // toasts its message.
        if (payMembershipEvent.isSucceed()) {
            getOrderStatus(payMembershipEvent.getOrderNo());
        } else {
            Toast.makeText(context, payMembershipEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        // Closes the progress opened by getOrderStatus.
        hideProgress();
        if (event != null) {
            if (event.isSuccess()) {
                showPaySuccessDialog("提示", "开通成功");
            } else {
                showPaySuccessDialog("提示", event.getResult());
            }
        } else {
            // A null event gets a generic sync-failure message.
            showPaySuccessDialog("提示", "数据同步失败，请重新登录或联系客服");
        }
    }

    // Polls the order status until it leaves the pending state
    private void getOrderStatus(String orderNo) {
        // This progress stays up until payResultEvent hides it after the worker posts a final
        // result.
        showProgress("温馨提示", "正在同步支付数据,请稍后...", false);
        shouldLoading.set(true);
        // The loop runs on the network executor because each orderStatus call returns its response
        // directly and waits for the server.
        AppExecutors.runNetworkIO(() -> {
            CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
            while (shouldLoading.get()) {
                DataResponse<OrderVO> orderVoDataResponse = commonApiService.orderStatus(new OrderStatusDto(orderNo));
                if (orderVoDataResponse.success()) {
                    switch (orderVoDataResponse.getData().getPayStatus()) {
                        case PENDING:
                            try {
                                // A pending order waits three seconds before the next query.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                // An interrupt is only printed; the loop keeps going while the
                                // flag stays true.
                                e.printStackTrace();
                            }
                            break;
                        case PAID:
                            shouldLoading.set(false);
                            // After a confirmed payment, the user features are fetched again and
                            // written into the cached login data, so code reading CacheUtils sees
                            // the new membership.
                            DataResponse<List<UserFeatureVO>> features = commonApiService.userFeatures(new BaseDto());
                            if (features.success()) {
                                LoginVO data = CacheUtils.getLoginData();
                                data.setUserFeatures(features.getData());
                                CacheUtils.setLoginData(data);
                                // Posted from the worker thread; the MainThread mode on
                                // payResultEvent moves the handling onto the UI thread.
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                            } else {
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                            }
                            break;
                        case REFUNDED:
                            shouldLoading.set(false);
                            // Refunded and closed orders end the poll with a failure result that
                            // the final dialog shows.
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                            break;
                        case CLOSED:
                            shouldLoading.set(false);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                            break;
                    }
                }
            }
        });
    }

    private void initWechatPay() {
    }
}
