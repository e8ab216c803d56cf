package mr.dzianis.music_player;

import android.view.View;

/**
 * On each click, passes the activity and preset given at construction to askPresetName.
 */
class PresetClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final EqualizerController preset;

    PresetClickListener(ActivityMain activity, EqualizerController preset) {
        this.activity = activity;
        this.preset = preset;
    }

    @Override
    public void onClick(View view) {
        ActivityMain.askPresetName(activity, preset);
    }
}
