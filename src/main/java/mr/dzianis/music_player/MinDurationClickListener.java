/*
 * Opens a numeric dialog for the minimum song duration and hands the result to
 * MinSongsDurationListener. That listener receives this object and through it the activity and the
 * button.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.Button;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.TextEditDialogs;

class MinDurationClickListener implements View.OnClickListener {

    MinDurationClickListener(ActivityMain activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View paramView) {
        // Milliseconds are truncated to whole seconds, so 90500 ms appears as 90.
        TextEditDialogs.showLongEditDialog(activity,
                R.string.prfs_title_min_song_dur, R.string.hint_seconds,
                AppPrefs.getMinDurationMs() / 1000,
                new MinSongsDurationListener(this));
    }

    final ActivityMain activity;

    final Button button;


}
