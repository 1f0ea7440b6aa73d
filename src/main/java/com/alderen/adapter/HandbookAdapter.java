/*
 * RecyclerView adapter that shows each Handbook's title in an item_handbook row. The click
 * listener is attached once, when a holder is created, not on each bind. At tap time it looks up
 * the item by the holder's current adapter position. The listener is optional and is set through
 * SetOnItemClickListener.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Handbook;

import java.util.List;

/**
 * Lists handbook and school material files by title, in the order given; a tap reports the file
 * to the listener.
 */
public class HandbookAdapter extends RecyclerView.Adapter<HandbookAdapter.ViewHolder> {

    private Context context;
    private List<Handbook> handbookList;
    /**
     * Null until SetOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Handbook item);
    }

    public HandbookAdapter(Context context, List<Handbook> handbookList) {
        this.context = context;
        this.handbookList = handbookList;
    }

    @Override
    public HandbookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_handbook, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HandbookAdapter.ViewHolder holder, int position) {
        holder.tvTitle.setText(handbookList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return handbookList.size();
    }

    /**
     * An inner, non-static class, so the click handler can read the adapter's listener and list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_handbook_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a row that has moved since binding
                    // still reports the right item.
                    int position = getAdapterPosition();
                    // NO_POSITION comes during a pending layout update or after the row was
                    // removed, and such taps are dropped.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(itemView, position, handbookList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Works before or after the rows exist, since the holders read the field only when tapped.
     */
    public void SetOnItemClickListener(final HandbookAdapter.OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
