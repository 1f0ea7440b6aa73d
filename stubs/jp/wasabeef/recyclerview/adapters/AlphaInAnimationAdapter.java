/*
 * Stand-in for jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter (recyclerview-animators
 * 2.x, not served for the support library): wraps an adapter and fades each new row in.
 */
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected ViewPropertyAnimator animateIn(View view) {
        // Always starts from 0; the library also takes a starting alpha.
        view.setAlpha(0f);
        return view.animate().alpha(1f);
    }

    @Override
    protected void clear(View view) {
        view.setAlpha(1f);
    }
}
