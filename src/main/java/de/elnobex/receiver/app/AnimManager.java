package de.elnobex.receiver.app;

import android.view.View;

/**
 * Short scale and slide animations for focus changes. Without target values a view goes back to
 * its resting state (scale 1, no translation).
 */
public class AnimManager {

    public static final float SCALE_FACTOR_SMALL = 1.05f;
    public static final float SCALE_FACTOR_NORMAL = 1.1f;

    private static final long DURATION = 150;

    public static void startScaleAnimationXY(View view) {
        startScaleAnimationXY(view, 1f, 1f);
    }

    public static void startScaleAnimationXY(View view, float scaleX, float scaleY) {
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(DURATION).start();
    }

    public static void startTranslateAnimationY(View view) {
        startTranslateAnimationY(view, 0f);
    }

    public static void startTranslateAnimationY(View view, float translationY) {
        view.animate().translationY(translationY).setDuration(DURATION).start();
    }
}
