package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class EqItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityMain activity;
	final mr.dzianis.music_player.EqualizerController preset;

	EqItemClickListener(ActivityMain activity,
						final mr.dzianis.music_player.EqualizerController preset) {
		this.activity = activity;
		this.preset = preset;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		// The list position is used directly as the preset index, so the list order must match the
		// preset order.
		short[] ps = preset.getPresetLevels(i);
		activity.applyBandLevels(ps);
	}
}
