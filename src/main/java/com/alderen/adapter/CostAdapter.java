package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Cost;

import java.util.List;
import java.util.Locale;

/**
 * Single-choice price list: only one radio button is checked, tracked by lastSelectedPosition.
 */
public class CostAdapter extends RecyclerView.Adapter<CostAdapter.ViewHolder> {

    private Context context;
    /**
     * -1 means nothing chosen yet, so no row matches until a click or a preselected title.
     */
    private int lastSelectedPosition = -1;
    private OnItemClickListener onItemClickListener;
    private int itemLayoutId;
    private String strPriceTitle;

    private List<Cost> costList;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, String priceTitle, double priceAmount);
    }

    public CostAdapter(Context context, List<Cost> costsModelList, String strPriceTitle, int itemLayoutId) {
        this.costList = costsModelList;
        this.context = context;
        this.strPriceTitle = strPriceTitle;
        this.itemLayoutId = itemLayoutId;
    }

    // inflate the item Layout and pass it to view holder
    @Override
    public CostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    /*
       This method is responsible for binding data from items into our views
       @param  holder    the view holder which contains views
       @param pos        position of the item whose data we want to bind
    */
    @Override
    public void onBindViewHolder(CostAdapter.ViewHolder holder, int pos) {
        Cost costsModel = costList.get(pos);
        holder.tvCostName.setText(costsModel.getPriceTitle());
        // The amount is shown with a dollar sign and two decimals, e.g. 12.5 becomes "$12.50"; the
        // click handler parses this text back.
        holder.tvCostAmount.setText("$" + String.format(Locale.US, "%.2f", new Double(costsModel.getAmount())));
        holder.rbCostSelect.setChecked(lastSelectedPosition == pos);
        // A preselected title checks the first row whose title matches and records it, then is
        // cleared so later rebinds follow lastSelectedPosition only; it needs strPriceTitle to be
        // non-null.
        if (!strPriceTitle.equals("") && costsModel.getPriceTitle().equals(strPriceTitle)) {
            holder.rbCostSelect.setChecked(true);
            lastSelectedPosition = pos;
            strPriceTitle = "";
        }
    }

    // return total item from List
    @Override
    public int getItemCount() {
        return costList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCostName, tvCostAmount;
        public RadioButton rbCostSelect;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvCostName = itemView.findViewById(R.id.tvCostName);
            tvCostAmount = itemView.findViewById(R.id.tvCostAmount);
            rbCostSelect = itemView.findViewById(R.id.rbCostSelect);
            rbCostSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the clicked row and redraws all rows so the previous radio button
                    // unchecks.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        String amount = tvCostAmount.getText().toString();
                        // Strips the dollar sign so "$12.50" parses to 12.5; the value comes from
                        // the shown text, so it carries only two decimals.
                        amount = amount.replaceAll("\\" + "$", "");
                        double priceAmount = Double.parseDouble(amount);
                        onItemClickListener.onItemClick(itemView, getAdapterPosition(), tvCostName.getText().toString(), priceAmount);
                    }
                }
            });
        }
    }

    public void SetOnItemClickListener(final CostAdapter.OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    /**
     * Call before a rebind to preselect the row with this title on the next bind.
     */
    public void setPriceTitle(String strPriceTitle) {
        this.strPriceTitle = strPriceTitle;
    }
}
