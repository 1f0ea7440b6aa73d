// Stand-in for FlexibleAdapter (eu.davidea:flexible-adapter), which is served only as an AndroidX
// build and cannot serve an android.support.v7.widget.RecyclerView. Own code written from the video
// screen's calls: the list, expanding and collapsing, replacing the data set, the scroll animations
// and pinned section headers.
package eu.davidea.flexibleadapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over IFlexible items. Each item's layout is its view type; the item makes
 * and binds its own view holder. The adapter keeps its own copy of the shown list: an expanded
 * IExpandable is followed by its (not hidden) sub items.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = FlexibleAdapter.class.getSimpleName();

    private List<T> mItems;
    /** One item per layout, asked to make the view holders of that layout. */
    private final SparseArray<T> mTypeItems = new SparseArray<>();
    private RecyclerView mRecyclerView;
    private final StickyHeaderDecoration mStickyDecoration = new StickyHeaderDecoration();
    private final Map<RecyclerView.ViewHolder, Animator> mRunningAnimators = new HashMap<>();
    private int mLastAnimatedPosition = -1;

    private boolean mAutoCollapseOnExpand = false;
    private boolean mAutoScrollOnExpand = false;
    private int mAnimateToLimit = 1000;
    private boolean mNotifyMoveOfFilteredItems = false;
    private boolean mAnimateOnForwardScrolling = false;
    private boolean mAnimateOnReverseScrolling = false;
    private boolean mStickyHeaders = false;

    /**
     * Sets the tag of the adapter's log lines.
     */
    public static void useTag(String tag) {
        TAG = tag;
    }

    /**
     * @param items     the items to show, copied; expanded ones show their sub items only after
     *                  {@link #expandItemsAtStartUp()}
     * @param listeners the screen holding the callbacks; this stand-in has no listener interfaces of
     *                  its own (the items report their clicks themselves), so it is not kept
     */
    public FlexibleAdapter(List<T> items, Object listeners) {
        mItems = new ArrayList<>(items);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mStickyDecoration.reset();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mStickyDecoration.reset();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mStickyDecoration.reset();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mStickyDecoration.reset();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mStickyDecoration.reset();
            }
        });
    }

    public T getItem(int position) {
        // An out-of-range position throws here; the library's getItem returns null instead.
        return mItems.get(position);
    }

    /**
     * Position of this very item in the shown list, or -1.
     */
    public int getGlobalPositionOf(Object item) {
        for (int i = 0; i < mItems.size(); i++) {
            // Matches by identity, unlike the library's lookup, which uses indexOf, so an equal
            // copy is found there but not here.
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = mItems.get(position);
        int layout = item.getLayoutRes();
        mTypeItems.put(layout, item);
        return layout;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mTypeItems.get(viewType).createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        mItems.get(position).bindViewHolder(this, holder, position, payloads);
        animateView(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (mStickyHeaders) {
            recyclerView.addItemDecoration(mStickyDecoration);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(mStickyDecoration);
        mRecyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Shows the sub items of every item that is already expanded.
     */
    public FlexibleAdapter<T> expandItemsAtStartUp() {
        for (int position = mItems.size() - 1; position >= 0; position--) {
            T item = mItems.get(position);
            if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
                showSubItems(position);
            }
        }
        return this;
    }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        mAutoCollapseOnExpand = collapseOnExpand;
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scrollOnExpand) {
        mAutoScrollOnExpand = scrollOnExpand;
        return this;
    }

    /**
     * Above this many items, updateDataSet refreshes the whole list instead of animating changes.
     */
    public FlexibleAdapter<T> setAnimateToLimit(int limit) {
        mAnimateToLimit = limit;
        return this;
    }

    /**
     * Whether an animated updateDataSet shows items that changed place as moves.
     */
    public FlexibleAdapter<T> setNotifyMoveOfFilteredItems(boolean notifyMove) {
        mNotifyMoveOfFilteredItems = notifyMove;
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean enabled) {
        mAnimateOnForwardScrolling = enabled;
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean enabled) {
        mAnimateOnReverseScrolling = enabled;
        return this;
    }

    /**
     * Dragging rows is not part of this stand-in, which the app turns off anyway.
     */
    public FlexibleAdapter<T> setLongPressDragEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setHandleDragEnabled(boolean enabled) {
        return this;
    }

    /**
     * Pins the header of the first shown row at the top of the list.
     */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        mStickyHeaders = sticky;
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mStickyDecoration);
            if (sticky) {
                mRecyclerView.addItemDecoration(mStickyDecoration);
            }
        }
        return this;
    }

    /**
     * Replaces the shown items (the list is copied). With animate, and both lists within the
     * animate limit, only the changes are notified; items are matched with equals and an equal
     * item is rebound when the old one says shouldNotifyChange.
     */
    @SuppressWarnings("unchecked")
    public void updateDataSet(List<T> items, boolean animate) {
        final List<T> oldItems = mItems;
        final List<T> newItems = new ArrayList<>();
        for (T item : items) {
            if (!item.isHidden()) {
                newItems.add(item);
                if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
                    newItems.addAll(visibleSubItems((IExpandable) item));
                }
            }
        }
        mItems = newItems;
        if (!animate || oldItems.size() > mAnimateToLimit || newItems.size() > mAnimateToLimit) {
            mLastAnimatedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return !oldItems.get(oldPosition).shouldNotifyChange(newItems.get(newPosition));
            }
        }, mNotifyMoveOfFilteredItems).dispatchUpdatesTo(this);
    }

    public boolean isExpanded(int position) {
        T item = mItems.get(position);
        return item instanceof IExpandable && ((IExpandable) item).isExpanded();
    }

    /**
     * Expands the item at position: its sub items are shown after it. Returns how many rows were
     * added.
     */
    public int expand(int position) {
        T item = mItems.get(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        if (mAutoCollapseOnExpand) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                T other = mItems.get(i);
                if (other != item && other instanceof IExpandable && ((IExpandable) other).isExpanded()
                        && ((IExpandable) other).getExpansionLevel() == expandable.getExpansionLevel()) {
                    collapse(i);
                }
            }
            position = getGlobalPositionOf(item);
        }
        int added = showSubItems(position);
        Log.d(TAG, "expand position=" + position + " added=" + added);
        if (mAutoScrollOnExpand && mRecyclerView != null && added > 0) {
            mRecyclerView.smoothScrollToPosition(position);
        }
        return added;
    }

    /**
     * Collapses the item at position: the sub items shown after it are removed. Returns how many
     * rows were removed.
     */
    public int collapse(int position) {
        T item = mItems.get(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        int shown = countShownSubItems(position, visibleSubItems(expandable));
        expandable.setExpanded(false);
        if (shown > 0) {
            mItems.subList(position + 1, position + 1 + shown).clear();
            notifyItemRangeRemoved(position + 1, shown);
        }
        Log.d(TAG, "collapse position=" + position + " removed=" + shown);
        return shown;
    }

    private int showSubItems(int position) {
        IExpandable expandable = (IExpandable) mItems.get(position);
        List<T> subItems = visibleSubItems(expandable);
        expandable.setExpanded(true);
        if (subItems.isEmpty() || countShownSubItems(position, subItems) > 0) {
            return 0;
        }
        mItems.addAll(position + 1, subItems);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /**
     * The rows an expanded item shows after itself: its not hidden sub items, each followed by its
     * own rows when it is expanded too.
     */
    @SuppressWarnings("unchecked")
    private List<T> visibleSubItems(IExpandable expandable) {
        List<T> rows = new ArrayList<>();
        List<T> subItems = expandable.getSubItems();
        if (subItems != null) {
            for (T subItem : subItems) {
                if (!subItem.isHidden()) {
                    rows.add(subItem);
                    if (subItem instanceof IExpandable && ((IExpandable) subItem).isExpanded()) {
                        rows.addAll(visibleSubItems((IExpandable) subItem));
                    }
                }
            }
        }
        return rows;
    }

    private int countShownSubItems(int position, List<T> subItems) {
        int count = 0;
        while (count < subItems.size() && position + 1 + count < mItems.size()
                && mItems.get(position + 1 + count) == subItems.get(count)) {
            count++;
        }
        return count;
    }

    private void animateView(RecyclerView.ViewHolder holder, int position) {
        boolean forward = position > mLastAnimatedPosition;
        mLastAnimatedPosition = position;
        if (!(holder instanceof FlexibleViewHolder)
                || !(forward ? mAnimateOnForwardScrolling : mAnimateOnReverseScrolling)) {
            return;
        }
        Animator running = mRunningAnimators.remove(holder);
        if (running != null) {
            running.end();
        }
        List<Animator> animators = new ArrayList<>();
        ((FlexibleViewHolder) holder).scrollAnimators(animators, position, forward);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(300);
        mRunningAnimators.put(holder, set);
        set.start();
    }

    /**
     * The header of the section the row at position belongs to, or null.
     */
    private IHeader getSectionHeader(int position) {
        T item = mItems.get(position);
        if (item instanceof IHeader) {
            return (IHeader) item;
        }
        if (item instanceof ISectionable) {
            return ((ISectionable) item).getHeader();
        }
        return null;
    }

    /**
     * Draws a copy of the first shown row's header over the top of the list; the next header
     * pushes it up as it arrives.
     */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private IHeader mHeader;
        private RecyclerView.ViewHolder mHolder;

        /**
         * Binds the copy again after a change, so that it shows its header's current state; a
         * header no longer listed is dropped.
         */
        @SuppressWarnings("unchecked")
        void reset() {
            int position = getGlobalPositionOf(mHeader);
            if (position < 0) {
                mHeader = null;
            } else {
                mHeader.bindViewHolder(FlexibleAdapter.this, mHolder, position, Collections.emptyList());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildCount() == 0) {
                return;
            }
            int position = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (position == RecyclerView.NO_POSITION || position >= mItems.size()) {
                return;
            }
            IHeader header = getSectionHeader(position);
            if (header == null) {
                return;
            }
            if (header != mHeader) {
                View view = LayoutInflater.from(parent.getContext()).inflate(header.getLayoutRes(), parent, false);
                mHolder = header.createViewHolder(view, FlexibleAdapter.this);
                header.bindViewHolder(FlexibleAdapter.this, mHolder, getGlobalPositionOf(header),
                        Collections.emptyList());
                view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                0, view.getLayoutParams().height));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                mHeader = header;
            }
            if (mHolder instanceof ExpandableViewHolder && !((ExpandableViewHolder) mHolder).isStickyHeader()) {
                return;
            }
            // While the header's own row is shown, that row is drawn, in its current state.
            RecyclerView.ViewHolder shown = parent.findViewHolderForAdapterPosition(getGlobalPositionOf(header));
            View view = (shown != null ? shown : mHolder).itemView;
            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                if (childPosition != RecyclerView.NO_POSITION && childPosition < mItems.size()
                        && mItems.get(childPosition) instanceof IHeader) {
                    if (child.getTop() < view.getHeight()) {
                        offset = child.getTop() - view.getHeight();
                    }
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
