/*
 * Applies a user equalizer preset when its list row is tapped: the equalizer gives that preset's
 * levels and the activity applies them.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class UserPresetClickListener implements AdapterView.OnItemClickListener {

    final ActivityMain activity;
    final EqualizerController equalizer;

    UserPresetClickListener(ActivityMain activity, EqualizerController equalizer) {
        this.activity = activity;
        this.equalizer = equalizer;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        // The row position is passed unchanged as the preset index.
        short[] levels = equalizer.getCustomLevels(position);
        activity.applyEqualizerLevels(levels);
    }
}
