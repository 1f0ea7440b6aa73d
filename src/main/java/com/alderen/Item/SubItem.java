/*
 * Represents one video row under a header section in a FlexibleAdapter list, showing the video's
 * title, description and thumbnail. The adapter links the row to its section through setHeader.
 * Each bind refills the views and attaches a click handler. The handler forwards the bound
 * position, the video and its section to the listener given at construction. Search filtering
 * matches on the item's title, and change detection compares titles.
 */
package com.alderen.Item;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.model.Video;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SubItem extends AbstractVideoItem<SubItem.ChildViewHolder>
        implements ISectionable<SubItem.ChildViewHolder, IHeader>, IFilterable {

    /**
     * Section header that owns this row. It stays null until setHeader is called.
     */
    IHeader header;
    OnStickyItemClickListener onStickyItemClickListener;

    public SubItem(String id, OnStickyItemClickListener onStickyItemClickListener) {
        super(id);
        setDraggable(false);
        this.onStickyItemClickListener = onStickyItemClickListener;
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_child;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        // newItem is cast to SubItem, so this expects to be compared only with SubItems. A rebind
        // is requested only when the titles differ, and a null title on this item always means no
        // change.
        SubItem gitem = (SubItem) newItem;
        if (title != null)
            return !title.equals(gitem.getTitle());

        return false;
    }

    @Override
    public ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ChildViewHolder holder, final int position, List payloads) {
        holder.tvVideoTitle.setText(getVideo().getTitle());
        holder.tvVideoDesc.setText(getVideo().getDescription());

        Log.d("abcdef", "IMAGE URL = "+ getVideo().getImageUrl());
        // A null or empty URL loads the bundled play icon instead, so a recycled holder never
        // keeps an earlier row's thumbnail.
        if (!TextUtils.isEmpty(getVideo().getImageUrl())) {
            Picasso.with(MainActivity.getInstance()).load(getVideo().getImageUrl()).into(holder.ivThumbVideo);
        } else {
            Picasso.with(MainActivity.getInstance()).load(R.drawable.icon_play).into(holder.ivThumbVideo);
        }

        holder.llVideoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. The position passed is the one captured at bind time,
                // not re-read at click time.
                if (onStickyItemClickListener != null)
                    onStickyItemClickListener.onStickyItemClick(position, getVideo(), getSection());
            }
        });
    }

    @Override
    public boolean filter(String constraint) {
        // The title is lowercased and trimmed, but the constraint is used as given, so it must
        // already be lowercase to match. A title of "Intro " matches "intro" but not "Intro".
        return getTitle() != null && getTitle().toLowerCase().trim().contains(constraint);
    }

    class ChildViewHolder extends FlexibleViewHolder {
        private LinearLayout llVideoHolder;
        private TextView tvVideoTitle, tvVideoDesc;
        private ImageView ivThumbVideo;

        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            llVideoHolder = view.findViewById(R.id.ll_video_holder);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            ivThumbVideo = view.findViewById(R.id.iv_thumb_video);
            tvVideoDesc = view.findViewById(R.id.tv_video_desc);
        }

        @Override
        public float getActivationElevation() {
            // Raised elevation while activated: 4 dp in pixels, which is 8 px at density 2.0.
            return dpToPx(itemView.getContext(), 4f);
        }

        @Override
        public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
            // Rows scale up from zero size as they scroll into view.
            AnimatorHelper.scaleAnimator(animators, itemView, 0f);
        }
    }

    @Override
    public String toString() {
        return "SubItem[" + super.toString() + "]";
    }

    private int dpToPx(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; 4 dp at density 1.5 gives 6.
        return Math.round(dp * density);
    }

    /**
     * position is the adapter position captured at bind time.
     */
    public interface OnStickyItemClickListener {
        void onStickyItemClick(int position, Video videoModel, String section);
    }
}
