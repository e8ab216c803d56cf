/*
 * Applies the user's seek bar moves to the music service's equalizer. The bass boost and
 * virtualizer bars are told apart by view id, and every other bar is treated as an equalizer band.
 * The band index is looked up when a touch starts and reset to -1 when it ends, so band levels
 * change only while a drag is in progress.
 */
package mr.dzianis.music_player;

import android.widget.SeekBar;

import mr.dzianis.music_player.ui.DEqSeekBar;

class EqualizerBandListener implements SeekBar.OnSeekBarChangeListener {
    final ActivityMain activity;
    /**
     * Index of the band bar being dragged, or -1 when no band bar is being touched.
     */
    private short activeBand;

    EqualizerBandListener(ActivityMain activity) {
        this.activity = activity;
        activeBand = -1;
    }

    /**
     * Matches the bar against the activity's eqBandBars by identity and returns its index, or -1
     * if the array is null or does not hold the bar.
     */
    private short findBand(SeekBar seekBar) {
        final DEqSeekBar[] bars = activity.eqBandBars;
        if (bars != null) {
            for (short i = 0; i < bars.length; ++i) {
                if (seekBar == bars[i]) return i;
            }
        }
        return -1;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int val,
                                  boolean fromUser) {
        // Only user drags are applied; progress set from code is skipped here.
        if (!fromUser) return;
        final ServiceMusic service = activity.musicService;
        // With no bound service there is no equalizer to change, so the move is dropped.
        if (service == null) return;
        final EqualizerController eq = service.getEqualizer();
        try {
            activity.eqModified = true;
            switch (seekBar.getId()) {
                case R.id.seekbar_bass_boost: {
                    eq.setBassStrength((short) val);
                    break;
                }
                case R.id.seekbar_virtualizer: {
                    eq.setVirtualizerStrength((short) val);
                    break;
                }
                default: {
                    // Equalizer band bar; the middle of its range is level zero
                    if (activeBand > -1) {
                        final short processedVal;
                        // Integer division sets the midpoint. Example: with max 3000 and val 1000,
                        // the level sent is 1000 - 1500 = -500.
                        processedVal = (short) (val - seekBar.getMax() / 2);
                        eq.setBandLevel(activeBand, processedVal);
                    }
                    break;
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        activeBand = findBand(seekBar);
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        activeBand = -1;
    }
}
