/*
 * Shows a list of friends, each row with the friend's remark and phone number; tapping a row opens
 * LocationDetailsActivity for the phone number shown in that row. setDatas swaps in a new list and
 * redraws every row, and a null list shows no rows.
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
import com.dravetix.position.activity.LocationDetailsActivity;
import com.dravetix.position.net.net.common.vo.UserVO;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> datas;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list as it is and returns the adapter so calls can be chained.
     */
    public FriendListAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO vo = datas.get(position);
        // A friend without a remark shows a placeholder name in gray; one with a remark shows it
        // in black, and both colours are set on each bind because rows are reused.
        viewHolder.tvName.setText(TextUtils.isEmpty(vo.getFriendRemark()) ? "未命名" : vo.getFriendRemark());
        int color = TextUtils.isEmpty(vo.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray_color) : context.getResources().getColor(R.color.black);
        viewHolder.tvName.setTextColor(color);
        viewHolder.tvPhone.setText(vo.getUserName());
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private TextView tvPhone;
        private ConstraintLayout clItemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            clItemRoot = itemView.findViewById(R.id.clItemRoot);
            clItemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The phone number is taken from the row's text, trimmed, rather than from the list,
            // so it is whatever onBindViewHolder last wrote there.
            LocationDetailsActivity.startIntent(context, tvPhone.getText().toString().trim());
        }
    }
}
