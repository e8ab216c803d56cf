package mr.dzianis.music_player;

import android.view.View;

class EqButtonClickListener implements View.OnClickListener {
	final ActivityMain activity;

	EqButtonClickListener(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// No bound service or no equalizer means the click does nothing. Ids not listed below are
		// ignored.
		final ServiceMusic sv = activity.musicService;
		if (sv == null) return;
		final EqualizerController preset = sv.getEqualizer();
		if (preset == null) return;

		switch (v.getId()) {
			case R.id.btn_eq_presets:
				activity.showEqPresets(preset);
				break;
			case R.id.btn_eq_presets_user:
				activity.showUserEqPresets(preset);
				break;
			case R.id.btn_eq_reset:
				activity.resetEqualizer();
				break;
			case R.id.btn_eq_save_preset:
				activity.showSavePresetDialog(preset);
				break;
		}
	}
}
