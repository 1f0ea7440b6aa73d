// Stand-in for FlexibleAdapter's FlexibleViewHolder (eu.davidea:flexible-adapter), which is served
// only as an AndroidX build. Written from the video screen's calls.
package eu.davidea.viewholders;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * View holder of a FlexibleAdapter row: knows its adapter and names the animators its row plays
 * when it scrolls into view.
 */
public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        mAdapter = adapter;
    }

    /**
     * Elevation of the row while it is activated.
     */
    public float getActivationElevation() {
        return 0f;
    }

    /**
     * Adds the animators played when the row is bound while scrolling; by default it fades in.
     */
    public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
        // FlexibleAdapter adds no animator by default; this stub always adds a fade-in.
        animators.add(ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f));
    }
}
