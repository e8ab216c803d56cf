package mr.dzianis.music_player;

import android.view.View;

/**
 * On each click, passes the activity and equalizer given at construction to askPresetName.
 */
class NewPresetClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final EqualizerController equalizer;

    NewPresetClickListener(ActivityMain activity, EqualizerController equalizer) {
        this.activity = activity;
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(View view) {
        ActivityMain.askPresetName(activity, equalizer);
    }
}
