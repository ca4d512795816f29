package com.melsatra.comiccms.Uitl;

import android.animation.ValueAnimator;
import android.widget.TextView;

public class AnimationUtils {
    /** Grows the text from its present size to size (sp) over duration ms. */
    public static void textGrowAnimation(TextView textView, float size, long duration) {
        float from = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
        ValueAnimator animator = ValueAnimator.ofFloat(from, size);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> textView.setTextSize((float) animation.getAnimatedValue()));
        animator.start();
    }
}
