/*
 * Small view helpers: version-dependent redraw and image alpha, one-shot actions on the next
 * pre-draw or the next layout with a nonzero width, and null-safe reading of EditText text.
 */
package mr.dzianis.music_player.util;

import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

public class ViewHelpers {
    /**
     * Schedules a redraw, on the next animation frame where available
     *
     * @param view view to redraw
     */
    public static void postInvalidateCompat(View view) {
        // JELLY_BEAN is API 16, the level that added postInvalidateOnAnimation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }


    /**
     * Just execute something on next pre-draw
     *
     * @param v View
     * @param r Task
     */
    public static void runOnNextPreDraw(View v, Runnable r) {
        ViewTreeObserver observer = v.getViewTreeObserver();
        // Each call adds its own listener, so two calls run both actions.
        observer.addOnPreDrawListener(new PreDrawRunner(v, r));
    }

    public static void runOnNextLayout(View v, Runnable r) {
        ViewTreeObserver observer = v.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new GlobalLayoutRunner(v, r));
    }

    public static String getTextOrEmpty(EditText input) {
        Editable e = input.getText();
        return e != null ? e.toString() : "";
    }

    public static void setImageAlphaCompat(ImageView mainButton, int alpha) {
        // Alpha runs from 0 to 255 in both branches; older systems set it through
        // ImageView.setAlpha(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainButton.setImageAlpha(alpha);
        } else {
            mainButton.setAlpha(alpha);
        }
    }
}
