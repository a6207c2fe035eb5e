/*
 * Base screen for the app's activities, giving them a shared title bar, a reusable progress
 * dialog, alert dialogs and handling of push notices. onCreate inflates the subclass layout from
 * layoutId, registers the activity with BaseApplication, wires the title bar, runs initView and
 * then binds to NoticeManagerUtil so notices reach this screen. Each title-bar helper does nothing
 * when the layout lacks the matching view. Notice callbacks turn friend and location requests and
 * replies into dialogs whose buttons call FriendInterface or LocationInterface, and onDestroy
 * undoes the registration and the binding.
 */
package com.dravetix.position.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.data.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.position.data.bean.RequestAskForFriendLocationMsg;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.info.AddFriendRequestStatusEnum;
import com.dravetix.position.info.JPushInfo;
import com.dravetix.position.info.eventbus.RequestAddFriendEvent;
import com.dravetix.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.net.requestInterface.LocationInterface;
import com.dravetix.position.util.NoticeManagerUtil;
import com.dravetix.position.util.PublicUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NoticeManagerUtil.NoticeNotify {

    /**
     * This activity's own progress dialog. It is built by the first showProgress and dropped by
     * destroyProgress in onDestroy.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set in onCreate before initView runs, so subclasses can use it there; it is null before
     * onCreate.
     */
    protected Activity context;

    /**
     * Static, so it holds the clock reading taken once when the class is initialised and is shared
     * by every subclass, not reset per screen.
     */
    public static long time = System.currentTimeMillis();
    /**
     * Read first thing in onCreate; it must return a layout resource, because the title-bar
     * lookups and initView both search the view it inflates.
     */
    protected abstract int layoutId();
    /**
     * Runs after the title-bar views are found and context is set, so subclasses may call
     * setTitle, setRightText or showBack from here.
     */
    protected abstract void initView();

    /**
     * These four stay null when the subclass layout has no view with the matching id, which is why
     * every title-bar helper checks for null first.
     */
    private RelativeLayout rlTitleLayout;
    private ImageView ivReturn;
    private TextView tvTitle;
    private TextView tvRight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initView, since findViewById returns null
        // on an empty content view.
        setContentView(layoutId());
        BaseApplication.addActivity(this);
        context = this;
        initToolbar();
        initView();
        // Binding comes last, so a notice can only open its dialog once the screen's views exist.
        NoticeManagerUtil.getInstance().bindNotify(this);
    }

    /**
     * Gives the title the app name by default and makes the return icon hide the keyboard before
     * going back.
     */
    private void initToolbar() {
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        ivReturn = findViewById(R.id.ivReturn);
        tvTitle = findViewById(R.id.toolbar_title);
        tvRight = findViewById(R.id.tvRight);
        if (tvTitle != null){
            tvTitle.setText(PublicUtil.getAppName());
        }
        if (ivReturn != null) {
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Only changes visibility; the click behaviour comes from initToolbar or a subclass.
     */
    public void showBack() {
        if (ivReturn != null) {
            ivReturn.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress() {
        // Defaults to an empty title, a loading message and a dialog the user may cancel.
        showProgress("","加载中...",true);
    }

    protected void showProgress(String title,String message,boolean cancel) {
        // One dialog per activity is kept and reused, so repeated calls just update its text, and
        // the isShowing check keeps an open dialog from being shown twice.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideProgress() {
        if (loadingDialog != null) {
            // Dismissing keeps the instance, so the next showProgress reuses it; only
            // destroyProgress drops it.
            loadingDialog.dismiss();
        }
    }

    protected void destroyProgress() {
        hideProgress();
        loadingDialog = null;
    }

    /**
     * Empty default, so subclasses can call super.onClick before handling their own views.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Overrides the framework title setter, so the text goes only to the custom toolbar view and
     * never to the window title.
     */
    public void setTitle(CharSequence title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightText(CharSequence right) {
        if (tvRight != null) {
            tvRight.setText(right);
        }
    }

    /**
     * After this the return icon does nothing until a subclass installs its own listener.
     */
    public void setReturnOnClickListenerCancel() {
        if (ivReturn != null) {
            ivReturn.setOnClickListener(null);
        }
    }

    /**
     * setBackgroundResource expects a resource id such as a colour or drawable resource, not a raw
     * ARGB value.
     */
    public void setTitleRootColor(int rootColor) {
        if (rlTitleLayout != null) {
            rlTitleLayout.setBackgroundResource(rootColor);
        }
    }
    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        try {
            // Nothing happens when no view has focus or the focused view has no window token; any
            // exception is only printed.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(int resId) {
        if (tvTitle != null) {
            tvTitle.setText(resId);
        }
    }

    protected void showAlertDialog(String titleText, String messageText,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener){
        // This overload makes the dialog cancelable.
        showAlertDialog(titleText, messageText, positiveListener, negativeListener, true);
    }

    protected void showAlertDialog(String titleText, String messageText,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean cancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleText);
        builder.setMessage(messageText);
        builder.setCancelable(cancelable);
        // A null listener leaves that button out, so with both listeners null the dialog has no
        // buttons at all.
        if(positiveListener != null) {
            builder.setPositiveButton("确定", positiveListener);
        }
        if(negativeListener != null) {
            builder.setNegativeButton("取消", negativeListener);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onNoticeArrived(JPushInfo jPushInfo) {
        // ACCEPT posts a RequestAddFriendEvent for EventBus subscribers and then shows a notice;
        // DENIED only shows a notice; any other status, or a null notice, is ignored.
        if (jPushInfo != null) {
            if (jPushInfo.getRequestStatus() == AddFriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestAddFriendEvent());
                new DialogTextViewBuilder.Builder(this, "温馨提示", jPushInfo.getOtherUserName()+"\t同意了您的好友请求，您可在好友列表查看好友位置。", "我知道了")
                        .build(false);
            }else if (jPushInfo.getRequestStatus() == AddFriendRequestStatusEnum.DENIED){
                new DialogTextViewBuilder.Builder(this,"温馨提示",jPushInfo.getOtherUserName()+"\t拒绝了您的好友请求。","我知道了")
                        .build(false);
            }
        }
    }

    @Override
    public void onNoticeRequest(JPushInfo jPushInfo) {
        if (jPushInfo != null) {
            showRequestFriendDialog(jPushInfo);
        }
    }

    @Override
    public void onNoticeRequestLocation(RequestAskForFriendLocationMsg requestAskForFriendLocationMsg) {
        // A friend asks for this user's location: the allow button answers replyGetLocation with
        // true and the refuse button with false, each echoing the request code from the message.
        new DialogTextViewBuilder.Builder(context,"请求获取位置提示",requestAskForFriendLocationMsg.getFriendUserName()+" 请求获取您的位置，是否允许","允许")
                .twoButton("拒绝").isCancelable()
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        LocationInterface.replyGetLocation(requestAskForFriendLocationMsg.getFriendUserName(),requestAskForFriendLocationMsg.getRequestCode(),true);
                    }

                    @Override
                    public void twoClick() {
                        LocationInterface.replyGetLocation(requestAskForFriendLocationMsg.getFriendUserName(),requestAskForFriendLocationMsg.getRequestCode(),false);
                    }
                }).build(false);
    }

    @Override
    public void onNoticeReplyLocation(ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg) {
        // A positive reply offers a button that opens LocationDetailsActivity for that friend; a
        // refusal only shows a message.
        if (replyAskForFriendLocationMsg.getAgreement()) {
            new DialogTextViewBuilder.Builder(context,"请求获取位置答复",replyAskForFriendLocationMsg.getFriendUserName()+" 同意了您的查看位置请求，您可以立即查看他的位置","立即查看")
                    .isCancelable()
                    .listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            LocationDetailsActivity.startIntent(context,replyAskForFriendLocationMsg.getFriendUserName());
                        }
                    }).build(false);
        } else {
            new DialogTextViewBuilder.Builder(context,"请求获取位置答复",replyAskForFriendLocationMsg.getFriendUserName()+" 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置","我知道了")
                    .isCancelable()
                    .build(false);
        }
    }

    /**
     * The accept and refuse buttons both send the request id from the notice, with true or false
     * to mark the choice.
     */
    private void showRequestFriendDialog(final JPushInfo jPushInfo){
        new DialogTextViewBuilder.Builder(context, "提示",
                jPushInfo.getUserName() + "\t请求添加您为好友，您的位置将会被共享", "同意添加")
                .twoButton("拒绝添加")
                .isCancelable().listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), true, ""));
            }

            @Override
            public void twoClick() {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushInfo.getId(), false, ""));
            }
        }).build(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped, and notices stop going to this activity.
        destroyProgress();
        BaseApplication.removeActivity(this);
        NoticeManagerUtil.getInstance().unBindNotify(this);
    }
}
