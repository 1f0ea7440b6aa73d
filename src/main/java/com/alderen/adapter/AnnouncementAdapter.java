/*
 * Shows announcements in a RecyclerView, one row each with the title, the message and a short
 * month-and-day date. The list passed in is held directly, so the row count and contents follow
 * whatever the caller keeps in it. Each bind reformats the update timestamp.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Announcement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Announcement> announcementList;


    public AnnouncementAdapter(Context context, List<Announcement> announcementList) {
        this.context = context;
        this.announcementList = announcementList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
        AnnouncementViewHolder simpleItemViewHolder = new AnnouncementViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_announcement, parent, false));
        return simpleItemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AnnouncementViewHolder simpleHolder = (AnnouncementViewHolder) holder;
        final Announcement announcement = announcementList.get(position);
        simpleHolder.tvTitle.setText(announcement.getTitle());
        simpleHolder.tvDetails.setText(announcement.getMessage());
        // Parses the timestamp in the yyyy-MM-dd hh:mm:ss form and re-renders it as a short month
        // name plus two-digit day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("MMM dd");
        // If parsing fails, the date text stays empty, so the row shows no date rather than the
        // current time held in date.
        String strDate = "";
        Date date = new Date();
        try {
            // String.valueOf turns a null timestamp into the text "null". That fails to parse and
            // leaves the date blank.
            String dateStr = String.valueOf(announcement.getUpdatedAt());
            date = formatter.parse(dateStr);
            strDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleHolder.tvUpdated.setText(strDate);
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call.
        return announcementList.size();
    }

    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llAnnouncementHolder;
        private TextView tvTitle, tvDetails, tvUpdated;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);

            llAnnouncementHolder = itemView.findViewById(R.id.ll_announcemnts);
            tvTitle = itemView.findViewById(R.id.tv_announcement_title);
            tvDetails = itemView.findViewById(R.id.tv_announcement_details);
            tvUpdated = itemView.findViewById(R.id.tv_announcement_date);
        }
    }
}
