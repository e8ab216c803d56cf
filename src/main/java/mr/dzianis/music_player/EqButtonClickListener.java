/*
 * Routes clicks on the four equalizer buttons, chosen by view id, to the matching ActivityMain
 * action, passing the service's equalizer where the action needs it.
 */
package mr.dzianis.music_player;

import android.view.View;

class EqButtonClickListener implements View.OnClickListener {
	final ActivityMain activity;

	EqButtonClickListener(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final ServiceMusic service = activity.musicService;
		// Clicks are ignored while musicService or its equalizer is null; view ids not listed in
		// the switch do nothing.
		if (service == null) return;
		final EqualizerController equalizer = service.getEqualizer();
		if (equalizer == null) return;

		switch (v.getId()) {
			case R.id.btn_eq_presets:
				activity.showEqPresets(equalizer);
				break;
			case R.id.btn_eq_presets_user:
				activity.showUserEqPresets(equalizer);
				break;
			case R.id.btn_eq_reset:
				activity.resetEqualizer();
				break;
			case R.id.btn_eq_save_preset:
				activity.showSavePresetDialog(equalizer);
				break;
		}
	}
}
