// Stand-in for FlexibleAdapter's ExpandableViewHolder (eu.davidea:flexible-adapter), which is served
// only as an AndroidX build. Written from the video screen's calls.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * View holder of an expandable item: a click on the row expands or collapses it, and a long click
 * may collapse it.
 */
public abstract class ExpandableViewHolder extends FlexibleViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    private final boolean mStickyHeader;

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter);
        mStickyHeader = stickyHeader;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * True for rows the adapter may pin at the top as sticky headers.
     */
    public boolean isStickyHeader() {
        return mStickyHeader;
    }

    /**
     * Lets the row take every column of a staggered grid.
     */
    public void setFullSpan(boolean fullSpan) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(fullSpan);
        }
    }

    /**
     * True rebinds the expandable row itself after it expanded or collapsed.
     */
    protected boolean shouldNotifyParentOnClick() {
        return false;
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected boolean isViewCollapsibleOnLongClick() {
        return true;
    }

    /**
     * Collapses the item when it is expanded, expands it otherwise.
     */
    protected void toggleExpansion() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mAdapter.isExpanded(position)) {
            collapseView(position);
        } else {
            expandView(position);
        }
    }

    protected void expandView(int position) {
        // Expanding may first collapse other items, which moves this one up.
        Object item = mAdapter.getItem(position);
        mAdapter.expand(position);
        if (shouldNotifyParentOnClick()) {
            mAdapter.notifyItemChanged(mAdapter.getGlobalPositionOf(item));
        }
    }

    protected void collapseView(int position) {
        mAdapter.collapse(position);
        if (shouldNotifyParentOnClick()) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Unlike FlexibleAdapter, this only toggles expansion; the click never reaches the adapter's
     * item click listener.
     */
    @Override
    public void onClick(View view) {
        if (isViewExpandableOnClick()) {
            toggleExpansion();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        if (isViewCollapsibleOnLongClick() && position != RecyclerView.NO_POSITION
                && mAdapter.isExpanded(position)) {
            collapseView(position);
            return true;
        }
        return false;
    }
}
