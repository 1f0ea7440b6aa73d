// Stand-in for FlexibleAdapter's IExpandable (eu.davidea:flexible-adapter), which is served only as
// an AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * An item that owns sub items; the adapter shows them right after it while it is expanded.
 */
public interface IExpandable<VH extends RecyclerView.ViewHolder, S extends IFlexible> extends IFlexible<VH> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /**
     * Items on the same level are collapsed together when auto-collapse is on.
     */
    int getExpansionLevel();

    /**
     * May be null when the item has no sub items.
     */
    List<S> getSubItems();
}
