package mr.dzianis.music_player.ui;

import android.view.View;

/**
 * Drag events of a DSlider; progress runs from 0 to 1.
 */
public interface SliderListener {
    void onStartTracking(View slider);

    void onProgressChanged(View slider, float progress);

    void onStopTracking(View slider, float progress);
}
