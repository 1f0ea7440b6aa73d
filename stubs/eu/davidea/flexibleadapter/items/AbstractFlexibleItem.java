// Stand-in for FlexibleAdapter's AbstractFlexibleItem (eu.davidea:flexible-adapter), which is served
// only as an AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapter's items: holds the hidden, selectable and draggable flags. Items are told
 * apart by equals, which each item defines.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    protected boolean mHidden = false;
    protected boolean mSelectable = true;
    protected boolean mDraggable = false;

    @Override
    public abstract boolean equals(Object o);

    @Override
    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    @Override
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        return true;
    }

    @Override
    public int getSpanSize(int spanCount, int position) {
        return 1;
    }

    @Override
    public String toString() {
        return "hidden=" + mHidden + ", selectable=" + mSelectable + ", draggable=" + mDraggable;
    }
}
