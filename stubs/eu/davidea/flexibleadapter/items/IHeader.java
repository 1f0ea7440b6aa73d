// Stand-in for FlexibleAdapter's IHeader (eu.davidea:flexible-adapter), which is served only as an
// AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * Marks an item that heads a section; with sticky headers on, the adapter pins it at the top while
 * its section scrolls.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
