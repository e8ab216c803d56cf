package mr.dzianis.music_player;

import android.view.View;

/**
 * On each click, passes the activity and preset given at construction to access$9700.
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
        ActivityMain.access$9700(activity, preset);
    }
}
