/*
 * Models a full-width, expandable section header for a FlexibleAdapter list that owns a list of
 * SubItem children. The constructor sets the expanded flag and a matching arrow angle: 180 degrees
 * when open and 0 when closed. bindViewHolder applies that angle and wires the section row's
 * click. A click reports the title and the pre-click expanded state to the listener, flips the
 * stored angle, animates the arrow, and then has the view holder toggle expansion through the
 * adapter. Child edits go through the add and remove helpers, and the first add creates the list.
 */
package com.alderen.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableVideoHeaderItem extends AbstractVideoItem<ExpandableVideoHeaderItem.ExpandableHeaderViewHolder>
        implements IExpandable<ExpandableVideoHeaderItem.ExpandableHeaderViewHolder, SubItem>, IHeader<ExpandableVideoHeaderItem.ExpandableHeaderViewHolder> {

    private boolean mExpanded = false;
    private List<SubItem> mSubItems;
    /**
     * Target arrow rotation in degrees. It is kept on the item rather than the holder so a rebound
     * or recycled holder turns to this item's state. Only 0 and 180 are ever stored.
     */
    private int rotationAngle = 0;

    public OnStickyHeaderClickListener onStickyHeaderClickListener;

    public ExpandableVideoHeaderItem(String id, OnStickyHeaderClickListener onStickyHeaderClickListener, boolean isExpanded) {
        super(id);
        this.onStickyHeaderClickListener = onStickyHeaderClickListener;
        setDraggable(false);
        setHidden(false);
        setExpanded(isExpanded);
        // Keeps the initial arrow angle in step with the initial expanded flag, so the first bind
        // shows the right arrow.
        if (isExpanded) {
            rotationAngle = 180;
        } else {
            rotationAngle = 0;
        }
        //Selectable behavior
        setSelectable(true);
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }


    @Override
    public int getExpansionLevel() {
        /*
         * Optional: The default expansion level is 0 (all headers are on the same level),
         * but if we want multi-level expansion, we must return the right expansion level of this item
         */
        return 0;
    }

    @Override
    public List<SubItem> getSubItems() {
        // Returns the live list itself, which is null until the first addSubItem call.
        return mSubItems;
    }

    public final boolean hasSubItems() {
        // Both a null list and an empty list count as having no children.
        return mSubItems != null && mSubItems.size() > 0;
    }

    public boolean removeSubItem(SubItem subItem) {
        return subItem != null && mSubItems.remove(subItem);
    }

    /**
     * Ignores a missing list or an out-of-range index, returning false instead of throwing; with 3
     * children, position 3 returns false.
     */
    public boolean removeSubItem(int position) {
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.remove(position);
            return true;
        }
        return false;
    }

    /**
     * Creates the list on first use, so the first add leaves a one-element list.
     */
    public void addSubItem(SubItem subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public void addSubItem(int position, SubItem subItem) {
        // An index outside 0..size-1, or no list yet, falls back to appending. With 2 children,
        // position 2 appends the item as the third.
        if (mSubItems == null || position < 0 || position >= mSubItems.size()) {
            addSubItem(subItem);
            return;
        }
        mSubItems.add(position, subItem);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_parent;
    }

    @Override
    public ExpandableHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ExpandableHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ExpandableHeaderViewHolder holder, int position, List payloads) {
        // Rotates from the holder's current angle to this item's angle over 500 ms, so a reused
        // holder turns into place rather than keeping another item's arrow.
        holder.ivItemArrow.animate().rotation(rotationAngle).setDuration(500).start();
        holder.tvSectionTitle.setText(getSection());
        holder.llSectionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded() is read before toggleExpansion runs below, so the listener gets the
                // state from before this click.
                onStickyHeaderClickListener.onStickyHeaderClick(getTitle(), isExpanded());

                // to implement animation in arrow
                if (rotationAngle == 0) {
                    rotationAngle = 180;
                } else {
                    rotationAngle = 0;
                }
                holder.ivItemArrow.animate().rotation(rotationAngle).setDuration(500).start();

                // Expansion runs last, through the holder, which has the FlexibleAdapter expand or
                // collapse this item's children.
                holder.toggleExpansion();
            }
        });
        holder.isRecyclable();
    }

    @Override
    public int getSpanSize(int spanCount, int position) {
        // Takes every span so the header fills a whole row in a grid.
        return spanCount;
    }

    static class ExpandableHeaderViewHolder extends ExpandableViewHolder {
        private LinearLayout llSectionHolder;
        private ImageView ivSectionIcon, ivItemArrow;
        private TextView tvSectionTitle;

        ExpandableHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag is the library's sticky-header option for this holder.
            super(view, adapter, true);
            llSectionHolder = view.findViewById(R.id.ll_section_holder);
            ivSectionIcon = view.findViewById(R.id.tv_cancel_signup);
            ivItemArrow = view.findViewById(R.id.iv_item_arrow);
            tvSectionTitle = view.findViewById(R.id.tv_section_title);
            // Makes the header span the full width in a staggered grid, the counterpart of
            // getSpanSize for plain grids.
            setFullSpan(true);
        }

        @Override
        protected boolean shouldNotifyParentOnClick() {
            return true;
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            // A plain click expands or collapses, and a long click does not collapse.
            return true;
        }

        @Override
        protected boolean isViewCollapsibleOnLongClick() {
            return  false;
        }

        @Override
        protected void toggleExpansion() {
            super.toggleExpansion();
        }

        @Override
        protected void expandView(int position) {
            super.expandView(position);
        }

        @Override
        protected void collapseView(int position) {
            super.collapseView(position);
        }
    }

    @Override
    public String toString() {
        // Includes the child list, which prints as null before any child is added.
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + mSubItems + "]";
    }

    /**
     * isOpen carries the expanded state as read before the click toggles it.
     */
    public interface OnStickyHeaderClickListener {
        void onStickyHeaderClick(String title, boolean isOpen);
    }
}
