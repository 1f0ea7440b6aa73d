/*
 * RecyclerView adapter that binds ProShopStudent entries to item_proshop_cart rows, one row for
 * each list element. Each row shows the item title, the student and the price. The caller's list
 * is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.alderen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.ProShopStudent;

import java.util.List;

/**
 * The cart rows: each item with the student it is for and its price.
 */
public class ProShopCartReceiptAdapter extends RecyclerView.Adapter<ProShopCartReceiptAdapter.ViewHolder> {

    private List<ProShopStudent> list;

    public ProShopCartReceiptAdapter(List<ProShopStudent> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context, so the adapter needs no context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proshop_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProShopStudent student = list.get(position);
        holder.tvTitle.setText(student.getTitle());
        holder.tvStudent.setText(student.getStudent());
        // The price gets two decimals, so 12.5 becomes "$12.50". String.format uses the default
        // locale, so the decimal separator follows the device settings.
        holder.tvPrice.setText("$" + String.format("%.2f", student.getPrice()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvStudent, tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_cart_item_title);
            tvStudent = itemView.findViewById(R.id.tv_cart_student);
            tvPrice = itemView.findViewById(R.id.tv_cart_item_price);
        }
    }
}
