/*
 * Renders one mixed list of news and event entries. Each ItemNewsEvent carries a view-type code
 * that decides whether it is a section header or a content row. getItemViewType maps that code to
 * one of four constants. onCreateViewHolder inflates either the header layout or the shared event
 * layout. onBindViewHolder fills the row: headers get a fixed NEWS or EVENTS label, news rows show
 * a newspaper icon and posted date, and event rows show a calendar icon with the day, month and a
 * start-to-end range. Headers take list positions like any entry, so positions given to the click
 * listener count them too.
 */
package com.alderen.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.ItemNewsEvent;

import java.util.List;

public class EventNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ItemNewsEvent> itemNewsEventList;
    private OnItemClickListener onItemClickListener;

    /**
     * These codes must equal the values ItemNewsEvent.getViewType returns, because getItemViewType
     * compares against them directly.
     */
    private final int HEADER_NEWS = 1;
    private final int NEWS_TYPE = 2;
    private final int HEADER_EVENTS = 3;
    private final int EVENTS_TYPE = 4;

    public EventNewsAdapter(List<ItemNewsEvent> itemNewsEventList) {
        this.itemNewsEventList = itemNewsEventList;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // News and event rows share one layout and holder; binding decides which icons and date
        // views show.
        if (viewType == NEWS_TYPE) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
        } else if (viewType == EVENTS_TYPE) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
        } else if (viewType == HEADER_NEWS) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_event_section_header, parent, false));
        } else if (viewType == HEADER_EVENTS) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_event_section_header, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // The type is recomputed from the entry at this position, so each cast matches the holder
        // that onCreateViewHolder built for the same code.
        if (getItemViewType(position) == HEADER_NEWS) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.tvHeader.setText("NEWS");
        } else if (getItemViewType(position) == HEADER_EVENTS) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.tvHeader.setText("EVENTS");
        } else if (getItemViewType(position) == NEWS_TYPE) {
            final ItemViewHolder ivh = (ItemViewHolder) holder;
            final ItemNewsEvent newsEvent = itemNewsEventList.get(position);
            // Every visibility is set on each bind because one holder can move between news and
            // event rows; news rows hide the calendar block.
            ivh.ivNewspaper.setVisibility(View.VISIBLE);
            ivh.ivIconCalendar.setVisibility(View.GONE);
            ivh.tvDate.setVisibility(View.GONE);
            ivh.tvMonth.setVisibility(View.GONE);
            // With an empty schedule the posted date is cleared, so a recycled holder keeps no
            // text from an earlier row.
            if (!TextUtils.isEmpty(newsEvent.getSchedule()))
                ivh.tvUpdated.setText("Posted: " + BasicUtils.dateFormat(newsEvent.getSchedule()));
            else
                ivh.tvUpdated.setText("");
            ivh.tvTitle.setText(newsEvent.getTitle());
            // Day and month are set only when a schedule exists. For news rows those views were
            // hidden just above.
            if (!TextUtils.isEmpty(newsEvent.getSchedule())) {
                ivh.tvDate.setText(BasicUtils.getDateDay(newsEvent.getSchedule()));
                ivh.tvMonth.setText(BasicUtils.getDateMonth(newsEvent.getSchedule()));
            }

            // The listener is re-attached on every bind so the captured position and entry match
            // the current row. With no listener set, clicks do nothing.
            ivh.llEventHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(ivh.itemView, position, newsEvent);
                }
            });
        } else if (getItemViewType(position) == EVENTS_TYPE) {
            final ItemViewHolder ivh = (ItemViewHolder) holder;
            final ItemNewsEvent newsEvent = itemNewsEventList.get(position);
            ivh.ivNewspaper.setVisibility(View.GONE);
            ivh.ivIconCalendar.setVisibility(View.VISIBLE);
            ivh.tvDate.setVisibility(View.VISIBLE);
            ivh.tvMonth.setVisibility(View.VISIBLE);
            ivh.tvTitle.setText(newsEvent.getTitle());
            if (!TextUtils.isEmpty(newsEvent.getSchedule())) {

                // Joins the reformatted start and end with " - ". The range is built only when the
                // start is non-empty, and the end date is passed as it is.
                String dateStr = BasicUtils.changeDateFormat(newsEvent.getSchedule())+" - "+BasicUtils.changeDateFormat(newsEvent.getEnd_date());

                ivh.tvDate.setText(BasicUtils.getDateDay(newsEvent.getSchedule()));
                ivh.tvUpdated.setText(dateStr);
                ivh.tvMonth.setText(BasicUtils.getDateMonth(newsEvent.getSchedule()));
            } else {
                // Without a schedule, all three date views are blanked so a recycled holder shows
                // no stale dates.
                ivh.tvDate.setText("");
                ivh.tvUpdated.setText("");
                ivh.tvMonth.setText("");
            }

            ivh.llEventHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(ivh.itemView, position, newsEvent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (itemNewsEventList.get(position).getViewType() == HEADER_NEWS) {
            return HEADER_NEWS;
        } else if (itemNewsEventList.get(position).getViewType() == HEADER_EVENTS) {
            return HEADER_EVENTS;
        } else if (itemNewsEventList.get(position).getViewType() == NEWS_TYPE) {
            return NEWS_TYPE;
        } else if (itemNewsEventList.get(position).getViewType() == EVENTS_TYPE) {
            return EVENTS_TYPE;
        }
        // Any other code yields 0, which matches none of the four constants.
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemNewsEventList.size();
    }

    /**
     * Holds both the newspaper and the calendar icons so one holder class serves news and events.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llEventHolder, llImageBackground;
        private TextView tvTitle, tvDetails, tvUpdated, tvMonth, tvDate;
        private ImageView ivIconGo, ivNewspaper, ivIconCalendar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            llEventHolder = itemView.findViewById(R.id.ll_event_holder);
            llImageBackground = itemView.findViewById(R.id.linear_layout_event);
            tvTitle = itemView.findViewById(R.id.tv_event_title);
            tvDetails = itemView.findViewById(R.id.tv_event_details);
            tvUpdated = itemView.findViewById(R.id.tv_event_date);
            tvMonth = itemView.findViewById(R.id.tv_month);
            tvDate = itemView.findViewById(R.id.tv_date_big);
            ivIconGo = itemView.findViewById(R.id.iv_event_icon_go);
            ivNewspaper = itemView.findViewById(R.id.iv_newspaper_icon);
            ivIconCalendar = itemView.findViewById(R.id.iv_event_icon);
        }
    }


    /**
     * Holder for the NEWS and EVENTS section labels.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header_title);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position and includes header rows.
         */
        void onItemClick(View itemView, int position, ItemNewsEvent itemNewsEvent);
    }

}
