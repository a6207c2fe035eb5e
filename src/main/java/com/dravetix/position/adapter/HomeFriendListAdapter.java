/*
 * Shows the home screen's friend list, where a list entry flagged with isAddFriendItem becomes an
 * "add friend" header row and every other entry becomes a friend row. The row type comes from each
 * UserVO, and onCreateViewHolder records the header view it inflates so the ViewHolder constructor
 * can tell which layout it holds. Taps go out through AddListener: the add button calls onAdd and
 * a friend row calls onItemClickListener with its phone number.
 */
package com.dravetix.position.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.net.net.common.vo.UserVO;

import java.util.List;

public class HomeFriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> datas;


    /**
     * Callback for the two kinds of tap; a null listener makes both taps do nothing.
     */
    public interface AddListener {
        void onAdd();

        void onItemClickListener(String phone);
    }

    private AddListener addListener;

    public HomeFriendListAdapter(Context context, AddListener listener) {
        this.context = context;
        this.addListener = listener;
    }


    public HomeFriendListAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HEADER = 1;
    private final int ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly, so the list must be set before any row is asked for its type.
        UserVO vo = datas.get(position);
        return vo.isAddFriendItem() ? HEADER : ITEM;
    }


    /**
     * The header view inflated most recently. It is assigned before the ViewHolder is built, which
     * is how the ViewHolder constructor recognises a header row.
     */
    private View headerView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_friend_header, parent, false);
            headerView = view;
        } else {
            // 普通好友
            view = LayoutInflater.from(context).inflate(R.layout.item_home_list_friend, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are left as inflated; only friend rows get a name, colour and phone number.
        if (getItemViewType(position) == ITEM) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO vo = datas.get(position);
            // A missing remark shows a placeholder in gray; otherwise the remark is shown in
            // black.
            viewHolder.tvName.setText(TextUtils.isEmpty(vo.getFriendRemark()) ? "未命名" : vo.getFriendRemark());
            int color = TextUtils.isEmpty(vo.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray_color) : context.getResources().getColor(R.color.black);
            viewHolder.tvName.setTextColor(color);
            viewHolder.tvPhone.setText(vo.getUserName());
        }
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvAdd;
        private TextView tvName;
        private TextView tvPhone;
        private ConstraintLayout clItemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            // A header holder only finds tvAdd, and a friend holder only finds the name, phone and
            // root views; the fields of the other kind stay null.
            if (HomeFriendListAdapter.this.headerView == itemView) {
                tvAdd = itemView.findViewById(R.id.tvAdd);
                tvAdd.setOnClickListener(this);
            } else {
                tvName = itemView.findViewById(R.id.tvName);
                tvPhone = itemView.findViewById(R.id.tvPhone);
                clItemRoot = itemView.findViewById(R.id.clItemRoot);
                clItemRoot.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The view id says which kind of row was tapped, since one listener serves both
            // layouts.
            switch (v.getId()) {
                case R.id.tvAdd:
                    HomeFriendListAdapter.this.callBack();

                    break;
                case R.id.clItemRoot:
                    if (HomeFriendListAdapter.this.addListener != null) {
                        // The phone number comes from the row's text, trimmed, as last set in
                        // onBindViewHolder.
                        HomeFriendListAdapter.this.addListener.onItemClickListener(tvPhone.getText().toString().trim());
                    }

                    break;
            }

        }
    }


    private void callBack() {
        if (addListener != null) {
            addListener.onAdd();
        }
    }
}
