/*
 * Shows and steps the music stream volume for a drag on a volume button. The constructor attaches
 * a VolumeTouchListener, which calls showVolume to change the level and reveal the label and
 * container, and later fades the container out through fadeAnimator.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.TextView;

import mr.dzianis.music_player.R;

public class VolumeOverlay {
    ImageButton button;
    ViewPropertyAnimator fadeAnimator;
    int stepSize;
    private TextView label;
    private AudioManager audioManager;
    View container;

    public VolumeOverlay(ImageButton volumeButton, TextView volumeLabel, View volumeContainer) {
        this.button = volumeButton;
        this.label = volumeLabel;
        // With no separate container, the label itself is shown, faded and hidden.
        if (volumeContainer == null) {
            volumeContainer = this.label;
        }
        this.container = volumeContainer;
        audioManager = (AudioManager) button.getContext().getSystemService(Context.AUDIO_SERVICE);
        float density = ScreenDensity.getDensity();
        // The pixel distance that decides between a vertical volume drag and a horizontal move; at
        // density 2.0 it is 14.
        stepSize = (int) (7 * density);
        installTouchListener();
    }

    private void installTouchListener() {
        button.setOnTouchListener(new VolumeTouchListener(this));
    }

    final void showVolume(int adjustment, boolean forceImage) {
        int maxVolume;
        int currentVolume;
        try {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A nonzero adjustment moves the volume one step in the direction of its sign; flags 0
            // shows no system volume UI.
            if (adjustment != 0) {
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        adjustment > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                        0
                );
            }
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Throwable _ex) {
            // An audio service error leaves the overlay untouched.
            return;
        }
        // Cancelling a pending fade keeps the overlay on screen while the volume keeps changing.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        // Shows a percentage of the maximum: volume 6 of 15 shows "40".
        if (label != null)
            label.setText(currentVolume * 100 / maxVolume + "");
        if (container != null) {
            // Alpha is reset because a cancelled fade can leave the container partly transparent.
            container.setAlpha(1.f);
            container.setVisibility(View.VISIBLE);
        }
        if (currentVolume > -1) {
            button.setImageResource(iconForVolume(currentVolume));
        } else if (forceImage) {
            button.setImageResource(R.drawable.g_volume_up);
        }
    }

    private int iconForVolume(int percent) {
        // Receives the raw stream volume from showVolume; 0 gives the mute icon and any higher
        // value the up icon.
        return percent < 1 ? R.drawable.g_volume_mute : R.drawable.g_volume_up;
    }
}
