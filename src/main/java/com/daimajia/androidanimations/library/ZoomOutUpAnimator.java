/*
 * Shrinks, fades and lifts a view off the top of its parent.
 */
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class ZoomOutUpAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        // Three evenly spaced keyframes: it dips 60px and is at 47.5% scale by the midpoint, stays
        // opaque until then, and ends at 10% scale with a translation of minus its bottom, putting
        // its bottom edge at the parent's top.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target, "translationY", 0, 60, -target.getBottom())
        );
    }
}
