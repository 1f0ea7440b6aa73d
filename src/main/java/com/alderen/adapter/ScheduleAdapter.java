/*
 * Shows each Schedule's title in a row inflated with the Context given at construction. Clicks are
 * wired once per ViewHolder when it is created, and the row's position is resolved only when it is
 * tapped, so a recycled holder reports the schedule it currently shows. Nothing is reported until
 * SetOnItemClickListener has been called.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Schedule;

import java.util.List;

/**
 * Lists class schedule files by title, in the order given; a tap reports the file to the listener.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private Context context;
    private List<Schedule> scheduleList;
    /**
     * Null until SetOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Schedule schedule);
    }

    public ScheduleAdapter(Context context, List<Schedule> scheduleList) {
        this.context = context;
        this.scheduleList = scheduleList;
    }

    @Override
    public ScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleAdapter.ViewHolder holder, int position) {
        holder.tvTitle.setText(scheduleList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_schedule_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at tap time rather than captured in
                    // onBindViewHolder. It is NO_POSITION while the row is being removed or the
                    // adapter is waiting for layout, and such taps are dropped.
                    int position = getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(itemView, position, scheduleList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Can be called at any time, because existing holders read the field on each tap.
     */
    public void SetOnItemClickListener(final ScheduleAdapter.OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
