package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.ui.DSeekBar;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;

/**
 * Saves the covers quality picked on the seek bar and has every cover decoded again at it.
 */
class CoversQualityApplyListener implements View.OnClickListener {
    final DSeekBar seekBar;
    final SettingsFragment fragment;
    final ActivityMain activity;

    CoversQualityApplyListener(DSeekBar seekBar, SettingsFragment fragment, ActivityMain activity) {
        this.seekBar = seekBar;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.setCoversQuality(seekBar.getProgress());
        // reload makes the next refresh decode the cover again at the new size; reset drops the
        // scaled copies and queues that refresh.
        ArtworkCache cache = App.getCoverCache();
        cache.reload(activity);
        cache.reset(activity);
        // showCoversQualityDialog is public and may be opened without the settings screen.
        if (fragment != null) fragment.updateCoversQualitySummary();
    }
}
