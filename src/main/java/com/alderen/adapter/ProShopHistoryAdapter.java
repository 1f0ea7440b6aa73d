/*
 * Shows one row per past pro shop invoice from the given list, which is kept by reference and read
 * at bind time. Each bind joins the titles of the invoice's ProShopOrder entries into one line and
 * formats the convenience fee to two decimals. It then attaches a click handler that passes that
 * same invoice to the OnSelectList given at construction.
 */
package com.alderen.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The past invoices with date, number, items and convenience fee. Tapping one reports it.
 */
public class ProShopHistoryAdapter extends RecyclerView.Adapter<ProShopHistoryAdapter.ViewHolder> {

    private List<ProShopItems> list;
    private OnSelectList listener;

    /**
     * Receives the ProShopItems whose row was tapped, not its position.
     */
    public interface OnSelectList {
        void onSelectList(ProShopItems invoice);
    }

    public ProShopHistoryAdapter(List<ProShopItems> list, OnSelectList listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proshop_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click handler below can capture this row's invoice.
        final ProShopItems invoice = list.get(position);
        // Only the order titles are shown; an invoice with no orders gives an empty items line.
        List<String> titles = new ArrayList<>();
        for (ProShopOrder order : invoice.getList()) {
            titles.add(order.getTitle());
        }
        holder.tvDate.setText(invoice.getDate());
        holder.tvInvoice.setText("INVOICE NO. " + invoice.getItemId());
        holder.tvItems.setText(TextUtils.join(", ", titles));
        // Two decimals, so a fee of 2.5 shows as $2.50 and a fee of 3 as $3.00.
        holder.tvFee.setText("$" + String.format("%.2f", invoice.getConFee()));
        // Set on every bind, which replaces the handler of a recycled row so a tap reports the
        // invoice now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelectList(invoice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvInvoice, tvItems, tvFee;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_history_date);
            tvInvoice = itemView.findViewById(R.id.tv_history_invoice);
            tvItems = itemView.findViewById(R.id.tv_history_items);
            tvFee = itemView.findViewById(R.id.tv_history_fee);
        }
    }
}
