/*
 * Lets the user send a friend request by phone number, with an optional remark. startIntent can
 * open it with the number already filled in. The add button checks the input in a fixed order: not
 * empty, a valid phone format, not the logged-in user's own number, and VIP membership. Only then
 * does it hand a RequestFriendDto to FriendInterface. The reply comes back later as an ApiResponse
 * event on EventBus, which is why the activity registers in initView and unregisters in onDestroy.
 * The handler then either shows the not-installed hint, or toasts the result and closes on
 * success.
 */
package com.dravetix.position.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetix.position.R;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.common.dto.RequestFriendDto;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendPageActivity extends BaseActivity {

    private AppCompatEditText etName, etPhone;
    private TextView tvNotInstall;

    /**
     * The number travels under the "phone" extra, which initView reads back to fill the phone
     * field.
     */
    public static void startIntent(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendPageActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Registration has to happen before any request can be sent, otherwise the reply event
        // would not reach requestFriend.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("添加朋友");
        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.btAdd).setOnClickListener(this);
        tvNotInstall = findViewById(R.id.tvNotInstall);
        etPhone = findViewById(R.id.etPhone);
        etName = findViewById(R.id.etName);
        etPhone.setText(phone);
        if (!TextUtils.isEmpty(phone))//如果手机号码不为空，则焦点移到备注名输入框
            etName.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btAdd) {
            String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(this, "请输入朋友手机号码");
                return;
            }
            if (!ValidationUtil.isPhone(phone)) {
                ToastUtil.showShort(this, getString(R.string.username_only_input_phone));
                return;
            }
            if (phone.equals(CacheUtils.getLoginData().getUserName())) {
                ToastUtil.showShort(this, "不能添加自己为好友");
                return;
            }
            // A user without VIP is sent to the membership screen instead of sending a request.
            // This screen stays open, so the typed input is still there on return.
            if (!ValidationUtil.isVIP()) {
                startActivity(new Intent(context, OpenMembershipActivity.class));
                return;
            }
            RequestFriendDto requestFriendDto = new RequestFriendDto()
                    .setOtherUserName(phone)
                    .setFriendRemark(etName.getText().toString().trim());
            // Nothing is shown here; the result comes back through the EventBus subscriber below.
            FriendInterface.requestFriend(requestFriendDto);
        }
    }

    /**
     * Runs on the main thread because it changes views. EventBus matches subscribers by parameter
     * type, so any ApiResponse posted while this screen is registered lands here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        // The key is the constant followed by the login user name, and it is set to true on every
        // reply, whether or not the request succeeded.
        SharePreferenceUtils.put("IS_FIRST_FREE_ADD_FRIEND" + CacheUtils.getLoginData()
                .getUserName(), true);
        // Code 101 shows the not-installed hint and keeps the screen open. Any other code hides
        // the hint and toasts either the success text or the server message; the screen finishes
        // only when success() is true.
        if (response.getCode() == 101) {
            tvNotInstall.setVisibility(View.VISIBLE);
        } else {
            tvNotInstall.setVisibility(View.INVISIBLE);
            Toast.makeText(context, response.success() ? "发送请求成功" : response.getMessage(), Toast.LENGTH_LONG).show();
            if (response.success())
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friend_page;
    }
}
