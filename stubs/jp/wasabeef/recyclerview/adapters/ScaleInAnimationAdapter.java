/*
 * Stand-in for jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter (recyclerview-animators
 * 2.x, not served for the support library): wraps an adapter and scales each new row in from half
 * size.
 */
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    /**
     * Fixed here; the library's constructor can take another.
     */
    private static final float FROM = 0.5f;

    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected ViewPropertyAnimator animateIn(View view) {
        view.setScaleX(FROM);
        view.setScaleY(FROM);
        return view.animate().scaleX(1f).scaleY(1f);
    }

    @Override
    protected void clear(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
