/*
 * Shows the user's friends as a paged list and starts the add-friend and location-query flows.
 * Requests go out through FriendInterface with no callback; results arrive as EventBus events on
 * the main thread, handled by friendEventBus for list pages and by requestFriend for the phone
 * query. pageIndex and LOAD_TYPE are set before each request and read when the page arrives, to
 * decide between replacing and appending. Membership is checked with ValidationUtil.isVIP;
 * non-members are sent to OpenMembershipActivity, and onActivityResult resumes the interrupted
 * flow when it returns RESULT_OK.
 */
package com.dravetix.position.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dravetix.position.R;
import com.dravetix.position.activity.AddFriendPageActivity;
import com.dravetix.position.activity.LocationDetailsActivity;
import com.dravetix.position.activity.OpenMembershipActivity;
import com.dravetix.position.adapter.FriendListAdapter;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.info.eventbus.RequestAddFriendEvent;
import com.dravetix.position.interfaces.OnFragmentInteractionListener;
import com.dravetix.position.net.net.ApiQueryIsFriendResponse;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.net.PagedList;
import com.dravetix.position.net.net.common.dto.FriendListDto;
import com.dravetix.position.net.net.common.dto.RequestFriendDto;
import com.dravetix.position.net.net.common.vo.UserVO;
import com.dravetix.position.net.requestInterface.FriendInterface;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 好友列表
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {


    private FriendListAdapter adapter;
    private RecyclerView recycler;
    private SmartRefreshLayout swipeToLoadLayout;
    /**
     * Zero-based index of the most recently requested page; refresh resets it to 0 and onLoadMore
     * increments it.
     */
    private int pageIndex = 0;
    /**
     * Mode values for LOAD_TYPE, which holds the mode of the pending request and is read in
     * friendEventBus.
     */
    private int REFRESH = 0;
    private int LOADMORE = 1;
    private int LOAD_TYPE = REFRESH;
    private LinearLayout addContainer;
    private View add_friend;
    private EditText etPhone;
    /**
     * Number entered in the query field, kept for requestFriend, showAddDialog and the resumed
     * query after payment.
     */
    private String mPhoneNumber;
    /**
     * Request codes tell onActivityResult which flow to resume: the phone query (2003) or opening
     * the add-friend page (2005).
     */
    private static final int REQUEST_PAY = 2003;
    private static final int REQUEST_PAY_ADD_FRIEND = 2005;
    private OnFragmentInteractionListener mListener;
    public FriendListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_friend, container, false);
        // Registered here and unregistered in onDestroyView. Without this, the PagedList and
        // response events never reach this fragment.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        initView(view);
        // The first page is requested as soon as the view is created.
        getData();
        return view;
    }

    public void initView(View view) {

        view.findViewById(R.id.ivSlideBar).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText("关注朋友");
        view.findViewById(R.id.addFriend).setOnClickListener(this);
        recycler = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);

        view.findViewById(R.id.tvQuery).setOnClickListener(this);
        etPhone = view.findViewById(R.id.etPhone);
        adapter = new FriendListAdapter(context);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        add_friend = view.findViewById(R.id.add_friend);
        add_friend.setOnClickListener(this);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }


    private void getData() {
        // The progress indicator is hidden in friendEventBus when the page event arrives.
        showProgress();

        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    public void refresh() {
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        LOAD_TYPE = LOADMORE;
        // The index is advanced before the request, so the page that arrives is the next one and
        // is appended.
        pageIndex++;
        getData();
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refresh();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivSlideBar:
                // mListener is set in onAttach, which rejects hosts that do not implement the
                // interface.
                mListener.onSlideBar();
                break;
            case R.id.addFriend:
            // Both add buttons go through the same tip dialog.
            case R.id.add_friend:
                addFriendDialogTip();
                break;
            case R.id.tvQuery:
                mPhoneNumber = etPhone.getText().toString();
                // The query only proceeds when validation accepts the entered number.
                if (ValidationUtil.isInputPhoneSucceed(context, mPhoneNumber)) {
                    locationQuery();
                }
                break;

        }
    }

    /**
     * Non-members go to the membership page with REQUEST_PAY, and onActivityResult calls this
     * method again on success; members send the friend check for mPhoneNumber, answered in
     * requestFriend.
     */
    private void locationQuery() {
        //判断是否是会员，不是弹出充值
        if (!ValidationUtil.isVIP()) {
            startActivityForResult(new Intent(context, OpenMembershipActivity.class), REQUEST_PAY);
        } else {
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
        }


    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse response) {
        // Success leads to the prompt to add the person first; code 101 shows that the other
        // person is not using the app; code 102 opens location details for mPhoneNumber; any other
        // code shows the server message as a toast.
        if (response.success()) {
            showAddDialog();
        } else {
            if (response.getCode() == 101) {
                //对方还未使用此软件
                new DialogTextViewBuilder.Builder(context, "温馨提示", "对方还未使用本软件，您可以邀请好友安装本软件。", "我知道了")
                        .build(false);
                return;
            } else if (response.getCode() == 102) {
                //查询位置
                LocationDetailsActivity.startIntent(context, mPhoneNumber);
                return;
            }
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showAddDialog() {
        new DialogTextViewBuilder.Builder(context, "温馨提示", "请先添加对方未好友", "确定")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        super.oneClick();
                        AddFriendPageActivity.startIntent(context, mPhoneNumber);
                    }
                })
                .build(false);
    }

    private void addFriendDialogTip() {
        // The tip is skipped and the add flow opened directly only when the config flag is false
        // and the user is not a member; otherwise the tip is shown and confirming it calls
        // openAddFriend.
        if (!CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) && !ValidationUtil.isVIP()) {
            openAddFriend();
            return;
        }

        new DialogTextViewBuilder.Builder(context, "温馨提示", "1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n" +
                "2、对方还未安装软件时，您可以分享给对方安装。", "确定")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        super.oneClick();
                        openAddFriend();
                    }
                })
                .build(false);


    }

    private void openAddFriend() {
        if (!ValidationUtil.isVIP()) {
            startActivityForResult(new Intent(context, OpenMembershipActivity.class), REQUEST_PAY_ADD_FRIEND);
        } else {
            // Members open the add page with an empty number, unlike the query flow, which passes
            // mPhoneNumber.
            AddFriendPageActivity.startIntent(context, "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestAddFriendEvent responseEvent) {
        // An add-friend event reloads the list from the first page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> valueList) {
        hideProgress();
        // A null page only hides the progress indicator; the refresh and load-more indicators are
        // left as they are.
        if (valueList != null) {
            // Load-more stays enabled while pages remain after the current one: with totalPages 3,
            // pageIndex 1 gives 1 < 2 (enabled) and pageIndex 2 gives 2 < 2 (disabled).
            swipeToLoadLayout.setEnableLoadMore(pageIndex < valueList.getTotalPages() - 1);
            if (LOAD_TYPE == REFRESH) {
                adapter.setDatas(valueList.getContent());
                swipeToLoadLayout.finishRefresh();
            } else {
                // Appends to the adapter's own list and notifies only the inserted range; e.g. 20
                // existing rows plus 20 new give notifyItemRangeInserted(20, 20).
                int oldSize = adapter.getDatas().size();
                adapter.getDatas().addAll(valueList.getContent());
                int newSize = adapter.getDatas().size();
                adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                swipeToLoadLayout.finishLoadMore();
            }
            // An empty list shows the add container and add button and hides the refresh layout; a
            // non-empty list does the reverse.
            addContainer.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            add_friend.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            swipeToLoadLayout.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes a flow; cancelling the membership page does nothing.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            locationQuery();
        } else if (requestCode == REQUEST_PAY_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            openAddFriend();
        }


    }

    @Override
    public void onDestroyView() {
        // Unsubscribed with the view, so the view rebuilt on return from the back stack registers
        // again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before super.onDestroy.
        mListener=null;
        super.onDestroy();
    }

    /**
     * Activity连接 用于返回主页
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
