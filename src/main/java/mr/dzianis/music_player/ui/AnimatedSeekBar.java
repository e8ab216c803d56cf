/*
 * A seek bar that hides its built-in track and keeps density-scaled sizes, a theme tint and a
 * track color for subclasses to draw with, and that can slide to a new progress value. Every
 * constructor ends in init, which reads the screen density, the theme tint and the system
 * animation setting. setProgressAnimated clamps the target and starts a ValueAnimator whose
 * ProgressAnimatorListener hands each frame to setProgress. Below API 21 the thumb is tinted by
 * hand each time one is set.
 */
package mr.dzianis.music_player.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.UiHelper;

public class AnimatedSeekBar extends AppCompatSeekBar {
    /**
     * Shared by every instance; each slide slows down as it nears its target.
     */
    private static final Interpolator PROGRESS_INTERPOLATOR = new DecelerateInterpolator();
    protected Paint paint;

    /**
     * Three density-independent pixels in pixels: at density 3.0 this is 9, and halfSize is 4.5.
     */
    protected float baseSize;
    protected float halfSize;
    protected Drawable thumbDrawable;
    protected int tintColor;
    protected boolean animationEnabled = true;
    /**
     * Track color for light themes; init replaces it with a different value on dark themes.
     */
    protected int trackColor = 301989887;

    public AnimatedSeekBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // A fully transparent progress drawable hides the stock track and progress fill.
        setProgressDrawable(new ColorDrawable(0));
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.baseSize = ScreenDensity.getDensity() * 3.0f;
        this.halfSize = this.baseSize * 0.5f;
        this.tintColor = ThemeTint.tintColor;
        // Null makes tintThumb use the current thumb, and tintColor must already be set by the
        // line above.
        tintThumb(null);
        this.animationEnabled = UiHelper.isAnimationEnabled(context);
        if (!ThemeTint.isLightTheme) {
            this.trackColor = 285212672;
        }
    }

    public Drawable getThumb() {
        // SeekBar.getThumb only exists from API 16, so older platforms get the drawable that
        // setThumb saved.
        return Build.VERSION.SDK_INT >= 16 ? super.getThumb() : this.thumbDrawable;
    }

    public synchronized void setProgressAnimated(int progress) {
        // Slides over 333 ms; animateProgress clamps the target to the range 0 to max.
        animateProgress(progress, 333L, false);
    }

    public void setThumb(Drawable thumb) {
        // The drawable is tinted before the base class takes it, and it is kept for getThumb on
        // old platforms.
        tintThumb(thumb);
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }

    public AnimatedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // Before Lollipop the thumb is tinted by hand; a null drawable means the current thumb.
    protected void tintThumb(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 21) {
            Drawable thumb = drawable != null ? drawable : getThumb();
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            thumb.setColorFilter(this.tintColor, mode);
        }
    }

    /**
     * Horizontal position of a progress value on the track, mirrored in right-to-left layouts.
     * Subclasses draw their track with it.
     */
    protected float progressToX(int progress) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        float x = width * progress / getMax();
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? left + width - x : left + x;
    }

    private synchronized void animateProgress(int progress, long duration, boolean min) {
        // Clamps the target: with max 100, a request of 150 becomes 100 and -5 becomes 0.
        int min2 = Math.min(progress, getMax());
        progress = Math.max(0, min2);
        // Each call starts a new animator from the current progress; nothing here stops an
        // animator started by an earlier call.
        ValueAnimator progressAnimator = new ValueAnimator();
        int currentProgress = getProgress();
        progressAnimator.setIntValues(currentProgress, progress);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(PROGRESS_INTERPOLATOR);
        progressAnimator.addUpdateListener(new ProgressAnimatorListener(this));
        progressAnimator.start();
    }
}
