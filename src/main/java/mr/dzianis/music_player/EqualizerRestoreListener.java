/*
 * Restores the saved equalizer levels on click. Each band bar is moved to its saved level plus
 * eqBandOffset, the bass boost and virtualizer bars take the two entries after the bands, and the
 * whole array is then handed to the equalizer.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.ui.DEqSeekBar;

class EqualizerRestoreListener implements View.OnClickListener {
    final ActivityMain activity;
    final DEqSeekBar[] bars;

    EqualizerRestoreListener(ActivityMain activity, DEqSeekBar[] bars) {
        this.activity = activity;
        this.bars = bars;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < bars.length; i++) {
            bars[i].setProgressAnimated(activity.eqBandOffset + activity.savedEqLevels[i]);
        }
        // savedEqLevels must hold bars.length + 2 entries: the bands first, then bass boost, then
        // virtualizer.
        activity.bassBoostBar.setProgressAnimated(activity.savedEqLevels[bars.length]);
        activity.virtualizerBar.setProgressAnimated(activity.savedEqLevels[bars.length + 1]);

        activity.musicService.getEqualizer().applyLevels(activity.savedEqLevels);
    }
}
