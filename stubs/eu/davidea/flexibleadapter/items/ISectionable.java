// Stand-in for FlexibleAdapter's ISectionable (eu.davidea:flexible-adapter), which is served only as
// an AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * An item that belongs to the section of a header.
 */
public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader> extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
