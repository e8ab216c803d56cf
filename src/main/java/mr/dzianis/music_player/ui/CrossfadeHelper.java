/*
 * Crossfades a view between bitmaps. setBitmap records the requested bitmap and, when the helper
 * is idle, moves the current image to the outgoing slot and animates an alpha from 0 up to
 * maxAlpha; draw then paints both images with complementary alphas. A request that arrives during
 * a fade waits in pendingBitmap and starts the next fade when the current one ends without being
 * cancelled. A null bitmap becomes a shared placeholder that is painted as a color or drawable
 * overlay. draw scales into viewRect, which only setSize fills, so setSize must run whenever the
 * view's size changes.
 */
package mr.dzianis.music_player.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import mr.dzianis.music_player.util.ViewHelpers;

public class CrossfadeHelper implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * A single 1x1 marker for "no image", compared by identity and never drawn as a bitmap.
     */
    private static final Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    private Drawable overlayDrawable;
    private Bitmap fromBitmap;
    private Bitmap toBitmap;
    /**
     * The most recent request; it differs from toBitmap only when a request arrives during a fade.
     */
    private Bitmap pendingBitmap;
    private boolean centerCrop;
    private int overlayColor;
    private int overlayAlpha;
    /**
     * When true, the outgoing image stays fully opaque under the incoming one, unless the incoming
     * one is the placeholder.
     */
    private boolean keepFadeOut;
    private Rect viewRect;
    private Rect fromRect;
    private Rect toRect;
    /**
     * True only once a fade has ended with nothing pending; setBitmap starts a fade at once only
     * in that state.
     */
    private boolean readyToSwap;
    private int animatedAlpha;
    private ValueAnimator animator;
    private boolean isAnimationCanceled;
    private long duration;
    private Paint overlayPaint;
    private Paint bitmapPaint;

    /**
     * Alpha that the incoming image fades up to, 255 unless setMaxAlpha changes it.
     */
    private int maxAlpha;
    private View view;

    public CrossfadeHelper(View v, long duration) {
        this.centerCrop = false;
        this.overlayColor = 0;
        this.overlayAlpha = 0;
        this.keepFadeOut = true;
        this.viewRect = new Rect();
        this.fromRect = new Rect();
        this.toRect = new Rect();
        this.readyToSwap = true;
        this.animatedAlpha = 0;
        this.animator = null;
        this.isAnimationCanceled = false;
        this.maxAlpha = 255;
        this.view = v;
        this.duration = duration;
        this.overlayPaint = new Paint();
        this.overlayPaint.setColor(this.overlayColor);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
    }

    public CrossfadeHelper setDuration(long durationMs) {
        this.duration = durationMs;
        return this;
    }

    public CrossfadeHelper setCenterCrop(boolean should) {
        this.centerCrop = should;
        return this;
    }

    public void onAnimationCancel(Animator animator) {
        this.isAnimationCanceled = true;
    }

    public void onAnimationEnd(Animator animator) {
        synchronized (this) {
            // An older animator that ends after a newer one has started must not clear the
            // reference to the newer one.
            if (this.animator == animator) {
                this.animator = null;
            }

            // A cancelled fade (setMaxAlpha cancels and restarts) must not start a swap.
            if (!this.isAnimationCanceled) {
                // A bitmap that arrived mid-fade starts the next fade right away; otherwise the
                // outgoing image is dropped and the helper goes idle.
                if (this.pendingBitmap != this.toBitmap) {
                    this.swapBitmap(this.pendingBitmap, true);
                } else {
                    this.fromBitmap = null;
                    this.readyToSwap = true;
                }
            }

        }
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.animatedAlpha = (Integer) valueAnimator.getAnimatedValue();
        ViewHelpers.postInvalidateCompat(this.view);
    }

    /**
     * Fades from the given alpha up to maxAlpha: swaps pass 0, and setMaxAlpha passes the current
     * alpha to resume a fade.
     */
    private synchronized void startAnimation(int alpha) {
        this.isAnimationCanceled = false;
        this.animator = ValueAnimator.ofInt(alpha, this.maxAlpha);
        this.animator.setDuration(this.duration);
        this.animator.addUpdateListener(this);
        this.animator.addListener(this);
        this.animator.start();
    }

    public CrossfadeHelper setOverlayColorRes(int color, int resId) {
        // A resource id of 0 or less means no drawable, so drawOverlay falls back to filling with
        // the plain color.
        this.setOverlay(color, resId > 0 ? ContextCompat.getDrawable(this.view.getContext(), resId) : null);
        return this;
    }

    public CrossfadeHelper setOverlay(int color, Drawable drawableOverlay) {
        this.overlayColor = color;
        this.overlayPaint.setColor(this.overlayColor);
        // The top byte of the ARGB color, shifted down, gives its own alpha in the range 0 to 255.
        this.overlayAlpha = (this.overlayColor & -16777216) >>> 24;
        this.overlayDrawable = drawableOverlay;
        if (this.overlayDrawable != null) {
            // Uses the view's current size, which is 0x0 before layout, until setSize sets the
            // bounds again.
            this.overlayDrawable.setBounds(0, 0, this.view.getWidth(), this.view.getHeight());
        }

        return this;
    }

    public CrossfadeHelper setKeepFadeOut(boolean fadeOut) {
        this.keepFadeOut = fadeOut;
        return this;
    }

    public void setBitmap(Bitmap bitmap) {
        this.swapBitmap(bitmap, false);
    }

    /**
     * force is set only by onAnimationEnd, which lets a pending bitmap start its fade while
     * readyToSwap is still false.
     */
    private void swapBitmap(Bitmap bitmap, boolean force) {
        synchronized (this) {
            if (bitmap == null) {
                this.pendingBitmap = placeholder;
            } else {
                if (Build.VERSION.SDK_INT >= 19) {
                    // From API 19, a bitmap with alpha that is not premultiplied is switched to
                    // premultiplied; recycled bitmaps are skipped.
                    boolean isAlphad = !bitmap.isRecycled() && bitmap.hasAlpha() && !bitmap.isPremultiplied();
                    if (isAlphad) {
                        bitmap.setPremultiplied(true);
                    }
                }

                this.pendingBitmap = bitmap;
            }

            // During a fade, with force false, only pendingBitmap changes, so each later request
            // replaces the earlier one and only the newest is shown next.
            if (force || this.readyToSwap) {
                this.readyToSwap = false;
                // The previous target becomes the outgoing image; on the first call it is null, so
                // only the incoming image is drawn.
                this.fromBitmap = this.toBitmap;
                this.toBitmap = this.pendingBitmap;
                this.computeCropRect(this.fromBitmap, this.fromRect);
                this.computeCropRect(this.toBitmap, this.toRect);
                this.startAnimation(0);
            }

        }
    }

    // Whole bitmap, or its centred square when centerCrop is set.
    private void computeCropRect(Bitmap bitmap, Rect cropRect) {
        // null and the placeholder leave the rect unchanged, since neither is drawn as a bitmap.
        if (bitmap != null && bitmap != placeholder) {
            int srcLeft = 0;
            int srcTop;
            int srcRight = bitmap.getWidth();
            int srcBottom = bitmap.getHeight();
            if (this.centerCrop && srcRight != srcBottom) {
                int size = Math.min(srcRight, srcBottom);
                // Example: a 400x300 bitmap with centerCrop gives size 300, top 0 and left 50, so
                // the rect is (50, 0, 350, 300).
                srcTop = (int) ((float) (srcBottom - size) * 0.5F);
                srcBottom = srcTop + size;
                srcLeft = (int) ((float) (srcRight - size) * 0.5F);
                srcRight = srcLeft + size;
            } else {
                srcTop = 0;
            }

            cropRect.set(srcLeft, srcTop, srcRight, srcBottom);
        }
    }

    public void setSize(int width, int height, int oldWidth, int oldHeight) {
        // The destination into which every bitmap and the overlay are scaled.
        this.viewRect.set(0, 0, width, height);
        if (this.overlayDrawable != null) {
            this.overlayDrawable.setBounds(0, 0, width, height);
        }

    }

    public void draw(Canvas canvas) {
        synchronized (this) {
            if (this.fromBitmap != null && !this.fromBitmap.isRecycled()) {
                // The outgoing image fades out as the incoming one fades in: at animatedAlpha 100
                // of 255 it is drawn at 155.
                int alpha = this.maxAlpha - this.animatedAlpha;
                // With keepFadeOut, a real incoming image fades in over a fully opaque outgoing
                // one; fading to the placeholder still fades the old image out.
                if (this.keepFadeOut && this.toBitmap != null && !this.toBitmap.isRecycled() && this.toBitmap != placeholder) {
                    alpha = this.maxAlpha;
                }

                if (this.fromBitmap == placeholder) {
                    this.drawOverlay(canvas, alpha);
                } else {
                    this.bitmapPaint.setAlpha(alpha);
                    canvas.drawBitmap(this.fromBitmap, this.fromRect, this.viewRect, this.bitmapPaint);
                }
            }

            // Drawn second, so the incoming image lies on top of the outgoing one.
            if (this.toBitmap != null && !this.toBitmap.isRecycled()) {
                if (this.toBitmap == placeholder) {
                    this.drawOverlay(canvas, this.animatedAlpha);
                } else {
                    this.bitmapPaint.setAlpha(this.animatedAlpha);
                    if (!this.toBitmap.isRecycled()) {
                        canvas.drawBitmap(this.toBitmap, this.toRect, this.viewRect, this.bitmapPaint);
                    }
                }
            }

        }
    }

    private void drawOverlay(Canvas canvas, int alpha) {
        if (this.overlayDrawable != null) {
            this.overlayDrawable.setAlpha(alpha);
            this.overlayDrawable.draw(canvas);
        } else {
            // Scales the color's own alpha by the fade: an overlay alpha of 128 stays 128 at
            // animatedAlpha 255, and becomes 63 at 127.
            this.overlayPaint.setAlpha((int) ((float) alpha / (float) this.maxAlpha * (float) this.overlayAlpha));
            canvas.drawRect(this.viewRect, this.overlayPaint);
        }

    }

    public void setMaxAlpha(int maxAlpha) {
        synchronized (this) {
            // A running fade is cancelled and restarted from its current alpha toward the new
            // maximum; when idle, the shown alpha jumps straight to the new maximum.
            boolean isAnimating = this.animator != null && this.animator.isRunning();
            if (isAnimating) {
                // cancel calls onAnimationCancel before onAnimationEnd, so no pending swap fires;
                // startAnimation then clears the cancel flag.
                this.animator.cancel();
            }

            this.maxAlpha = maxAlpha;
            if (isAnimating) {
                this.startAnimation(this.animatedAlpha);
            } else {
                this.animatedAlpha = this.maxAlpha;
                ViewHelpers.postInvalidateCompat(this.view);
            }

        }
    }
}
