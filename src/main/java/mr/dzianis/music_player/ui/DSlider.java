/*
 * A playback position slider drawn on its own canvas. A bar, or a waveform of 3 px columns, is
 * filled up to the shown value. The shown value is either the animated value or the stored
 * progress. Touch drags write the progress directly and report to the SliderListener. The tracking
 * flag makes setProgress and setProgressAnimated ignore outside updates until the finger lifts.
 */
package mr.dzianis.music_player.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.ThemeTint;

/**
 * Playback position slider: a bar, or the track's waveform when one is set, filled up to the
 * progress (0..1) in the theme colour. A horizontal drag reports to the SliderListener.
 */
public class DSlider extends View {
    /**
     * Set when an animation starts; while it is set, currentValue prefers animatedValue over
     * progress.
     */
    boolean animating;
    /**
     * Null until the animation delivers a value, so currentValue falls back to progress in
     * between.
     */
    Float animatedValue;
    private float progress;
    private boolean tracking;
    private float[] waveform;
    private SliderListener listener;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while the user drags, so position updates cannot move the thumb under the finger.
     */
    public void setProgress(float progress) {
        if (tracking) return;
        if (animator != null) animator.cancel();
        this.progress = progress;
        invalidate();
    }

    /**
     * Moves to the progress over 333 ms instead of jumping.
     */
    public void setProgressAnimated(float progress) {
        if (tracking) return;
        if (animator != null) animator.cancel();
        // Starting from currentValue rather than progress lets a retarget mid-animation continue
        // from where the thumb is drawn.
        animator = ValueAnimator.ofFloat(currentValue(), progress).setDuration(333);
        animator.addUpdateListener(new SliderValueListener(this));
        animator.addListener(new SliderAnimationListener(this));
        // Progress already holds the target, so once animating is cleared the drawn value lands on
        // it.
        this.progress = progress;
        animating = true;
        animator.start();
    }

    /**
     * Levels 0..1 from WaveformGenerator, or null for a plain bar.
     */
    public void setWaveform(float[] levels) {
        waveform = levels;
        invalidate();
    }

    private float currentValue() {
        return animating && animatedValue != null ? animatedValue : progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), cy = h / 2f;
        // For example, a 300 px wide view at value 0.25 puts the fill edge at x = 75.
        float at = currentValue() * w;
        if (waveform == null || waveform.length == 0) {
            float half = 2 * ScreenDensity.getDensity();
            paint.setColor(0x55888888);
            canvas.drawRect(at, cy - half, w, cy + half, paint);
            // OR-ing in 0xFF000000 forces the theme colour fully opaque.
            paint.setColor(ThemeTint.tintColor | 0xFF000000);
            canvas.drawRect(0, cy - half, at, cy + half, paint);
            canvas.drawCircle(at, cy, half * 3, paint);
            return;
        }
        // One bar per 3 px column, its height following the loudest level it covers.
        int columns = Math.max(1, (int) (w / 3));
        for (int c = 0; c < columns; c++) {
            // With 1000 levels over 100 columns, column 3 covers levels 30..39. With only 50
            // levels, 'to' is at least from + 1, so each level fills two columns instead of
            // leaving columns empty.
            int from = c * waveform.length / columns, to = Math.max(from + 1, (c + 1) * waveform.length / columns);
            float level = 0;
            for (int i = from; i < to && i < waveform.length; i++) level = Math.max(level, waveform[i]);
            // Bars are 2 px wide with a 1 px gap, and at least 2 px tall, so silence still shows a
            // line.
            float x = c * 3, half = Math.max(1, level * cy);
            paint.setColor(x < at ? ThemeTint.tintColor | 0xFF000000 : 0x55888888);
            canvas.drawRect(x, cy - half, x + 2, cy + half, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Clamped to 0..1; the width floor of 1 avoids dividing by zero before layout.
        float value = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (animator != null) animator.cancel();
                // Keeps scrolling parents from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTracking(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                progress = value;
                invalidate();
                if (listener != null) listener.onProgressChanged(this, value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // A tap without a move reports the progress held before the touch, since only
                // ACTION_MOVE writes it.
                if (listener != null) listener.onStopTracking(this, progress);
                return true;
        }
        return false;
    }
}
