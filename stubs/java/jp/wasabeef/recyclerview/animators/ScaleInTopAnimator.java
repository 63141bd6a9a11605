/*
 * Stand-in for wasabeef's recyclerview-animators, whose served versions need AndroidX: new items
 * grow from their top edge, the rest is RecyclerView's default animator.
 */
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public class ScaleInTopAnimator extends DefaultItemAnimator {

    private Interpolator interpolator;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Unlike the library, which queues each addition and returns true so it runs after removals
     * and moves, this starts the scale at once.
     */
    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setPivotY(0);
        view.setScaleX(0);
        view.setScaleY(0);
        dispatchAddStarting(holder);
        view.animate().scaleX(1).scaleY(1).setDuration(getAddDuration()).setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setScaleX(1);
                        view.setScaleY(1);
                        dispatchAddFinished(holder);
                    }
                }).start();
        return false;
    }
}
