/*
 * Animates a view into place by growing both axes from 45% to full size while fading it in from
 * transparent, all at once.
 */
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class ZoomInAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1.0f),
                ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1.0f),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
    }
}
