/*
 * Sorts each press by its first clear move: a horizontal move past stepSize is ignored until the
 * next press, and a vertical one starts a drag that steps the volume once for every slop of
 * travel. When the drag ends, the button's icon is restored and the overlay fades out after a
 * delay.
 */
package mr.dzianis.music_player.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Changes the volume while the button is dragged vertically
 */
class VolumeTouchListener implements View.OnTouchListener {
    final VolumeOverlay volumeOverlay;
    private boolean ignoring;
    private float downX, downY;
    private boolean dragging;
    private int slop;
    private int deltaY = 0;
    private Drawable savedIcon;

    VolumeTouchListener(VolumeOverlay p) {
        this.volumeOverlay = p;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                } else {
                    // savedIcon is what the button showed before the drag began.
                    if (savedIcon != null) {
                        volumeOverlay.button.setImageDrawable(savedIcon);
                        if (volumeOverlay.container != null) {
                            volumeOverlay.fadeAnimator = volumeOverlay.container.animate()
                                    .alpha(0.f).setStartDelay(555)
                                    .setListener(new FadeOutListener(this));
                        }
                    }
                    dragging = false;
                    downX = downY = -10000;
                    // The button's own touch handling still receives this event because false is
                    // returned, and rewriting it as a cancel keeps the drag from counting as a
                    // click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            case MotionEvent.ACTION_DOWN:
                dragging = ignoring = false;
                downX = event.getRawX();
                downY = event.getRawY();
                // At density 2.0 the slop is 60 pixels.
                slop = (int) (ScreenDensity.getDensity() * 30.f);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (ignoring) {
                    return false;
                }
                deltaY = (int) (event.getRawY() - downY);
                if (!dragging) {
                    int deltaX = (int) (event.getRawX() - downX);
                    if (Math.abs(deltaX) > volumeOverlay.stepSize) {
                        ignoring = true;
                        return false;
                    }
                    if (Math.abs(deltaY) > volumeOverlay.stepSize) {
                        dragging = true;
                        // The icon is saved so it can be restored, and showVolume(0, true) shows
                        // the level without changing it.
                        savedIcon = volumeOverlay.button.getDrawable();
                        volumeOverlay.showVolume(0, true);
                    }
                }
                if (dragging) {
                    // Each step resets the origin, so with a 60-pixel slop a 130-pixel drag upward
                    // raises the volume twice; dragging down lowers it.
                    if (Math.abs(deltaY) >= slop) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        volumeOverlay.showVolume(deltaY < 0 ? 1 : -1, false);
                    }
                    // Consuming moves during a drag keeps the button from handling them.
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }
}
