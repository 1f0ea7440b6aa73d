// Stand-in for FlexibleAdapter's IFlexible (eu.davidea:flexible-adapter), which is served only as an
// AndroidX build. Written from the video screen's calls: an item that names its layout and makes and
// binds its own view holder.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * An item of a {@link FlexibleAdapter}: its layout is also its view type.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isHidden();

    void setHidden(boolean hidden);

    void setSelectable(boolean selectable);

    void setDraggable(boolean draggable);

    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter adapter);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);

    /**
     * Asked by updateDataSet for an item equal to this one: true rebinds its row.
     */
    boolean shouldNotifyChange(IFlexible newItem);

    /**
     * Columns this item takes in a grid of spanCount columns.
     */
    int getSpanSize(int spanCount, int position);
}
