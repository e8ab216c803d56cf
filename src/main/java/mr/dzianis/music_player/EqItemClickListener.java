/*
 * Looks up the band levels of the tapped preset by its list index i and hands them to the activity
 * to apply.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class EqItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityMain activity;
	final EqualizerController equalizer;

	EqItemClickListener(ActivityMain activity,
						final EqualizerController equalizer) {
		this.activity = activity;
		this.equalizer = equalizer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		short[] levels = equalizer.getPresetLevels(i);
		activity.applyBandLevels(levels);
	}
}
