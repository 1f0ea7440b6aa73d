/*
 * Binds each ProShopItem of a receipt to a row with its title, a count prefixed by x, and the line
 * total. The list is kept by reference, and the rows have no click handling.
 */
package com.alderen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.proshop.ProShopItem;

import java.util.List;

/**
 * The lines of one receipt: each item with the quantity ordered and its price for that quantity.
 */
public class ProShopReceiptDetailAdapter extends RecyclerView.Adapter<ProShopReceiptDetailAdapter.ViewHolder> {

    /**
     * Read at bind time, so changes to it show only after the adapter is notified.
     */
    private List<ProShopItem> list;

    public ProShopReceiptDetailAdapter(List<ProShopItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proshop_receipt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProShopItem item = list.get(position);
        holder.tvTitle.setText(item.getTitle());
        // A count of 2 shows as x2.
        holder.tvQuantity.setText("x" + item.getItemCount());
        // The line total is the unit price times the count, formatted to two decimals: price 12.5
        // with count 3 gives 37.5, shown as $37.50.
        holder.tvPrice.setText("$" + String.format("%.2f", Double.valueOf(item.getPrice()) * item.getItemCount()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvQuantity, tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_receipt_item_title);
            tvQuantity = itemView.findViewById(R.id.tv_receipt_item_quantity);
            tvPrice = itemView.findViewById(R.id.tv_receipt_item_price);
        }
    }
}
