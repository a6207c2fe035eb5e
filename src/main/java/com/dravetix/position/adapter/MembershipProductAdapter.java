/*
 * Lists membership products, each with its old price struck through, its current price and a
 * summary of its features, and lets the user pick exactly one. A tap clears the checked flag on
 * every product, marks the tapped one, stores it in checkedProduct and redraws all rows, so each
 * row's background shows whether its product is the one picked. getCheckedProduct lets the caller
 * read the choice.
 */
package com.dravetix.position.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.net.net.Linq;
import com.dravetix.position.net.net.common.vo.ProductVO;

import java.util.List;

public class MembershipProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ProductVO> datas;
    /**
     * Product last picked by a tap; it stays null until a row is tapped or setCheckedProduct is
     * called.
     */
    private ProductVO checkedProduct;

    public MembershipProductAdapter(Context context) {
        this.context = context;
    }

    public ProductVO getCheckedProduct() {
        return checkedProduct;
    }

    /**
     * Stores the reference only: the product's checked flag is not set and no rows are redrawn.
     */
    public MembershipProductAdapter setCheckedProduct(ProductVO checkedProduct) {
        this.checkedProduct = checkedProduct;
        return this;
    }

    public MembershipProductAdapter setDatas(List<ProductVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<ProductVO> getDatas() {
        return datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_membership_product_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProductVO vo = datas.get(position);
        viewHolder.oldPriceTextView.setText(String.valueOf(vo.getOldPrice()));
        // The strike-through is added on top of the view's existing paint flags. The unit label is
        // given the old price's flags plus strike-through, so both show as struck through.
        viewHolder.oldPriceTextView.setPaintFlags(viewHolder.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tvUnit.setPaintFlags(viewHolder.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.currentPriceTextView.setText(String.valueOf(vo.getPrice()));
        viewHolder.featuresTextView.setText(this.getProductFeatureStr(vo));
        // Rows with no features or no old price hide those views, and the visibility is set again
        // on each bind because rows are reused.
        this.visibleOrGone(viewHolder.featuresTextView);
        this.visibleOrGone(viewHolder.oldPriceTextView);
        // The background follows each product's own checked flag rather than checkedProduct.
        viewHolder.ll_product_wrapper.setBackground(
                vo.isChecked() ?
                        ContextCompat.getDrawable(this.context, R.drawable.product_background_selected) :
                        ContextCompat.getDrawable(this.context, R.drawable.product_background_detault)
        );
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private void visibleOrGone(TextView textView) {
        // Text that is empty or only whitespace counts as empty and removes the view from the
        // layout.
        if (textView.getText().toString().trim().length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    private String getProductFeatureStr(ProductVO productVO) {
        // Builds one line per feature, joined with newlines. A limited count gives the amount
        // description followed by "次"; a time limit gives the length, the unit's description and
        // "会员". With both limits the two parts share one line, and with neither the line is
        // "永久会员".
        return Linq.of(productVO.getProductFeatures()).map(e -> {
            StringBuilder sb = new StringBuilder();
            if (e.isLimitAmount()) {
                sb.append(e.getAmountDesc() + "次");
            }
            if (e.isLimitExpireTime()) {
                sb.append(e.getExpireLength() + e.getExpireUnit().getDesc() + "会员");
            }
            if (!e.isLimitAmount() && !e.isLimitExpireTime()) {
                sb.append("永久会员");
            }
            return sb.toString();
        }).join("\n");
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout ll_product_wrapper;
        private TextView featuresTextView;
        private TextView oldPriceTextView;
        private TextView currentPriceTextView;
        private TextView tvUnit;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_product_wrapper = itemView.findViewById(R.id.ll_product_wrapper);
            featuresTextView = itemView.findViewById(R.id.tv_product_features);
            oldPriceTextView = itemView.findViewById(R.id.tv_old_price);
            tvUnit = itemView.findViewById(R.id.tv_unit);
            currentPriceTextView = itemView.findViewById(R.id.tv_current_price);
            // A listener is added only if the item view has none yet.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing every flag first keeps at most one product checked; the full refresh then
            // redraws the old and new selections.
            clearChecked();
            MembershipProductAdapter.this.checkedProduct = datas.get(this.getAdapterPosition());
            MembershipProductAdapter.this.checkedProduct.setChecked(true);
            MembershipProductAdapter.this.notifyDataSetChanged();

        }
    }

    private void clearChecked() {
        if (datas == null) return;
        for (ProductVO d : datas) {
            d.setChecked(false);
        }
    }
}
