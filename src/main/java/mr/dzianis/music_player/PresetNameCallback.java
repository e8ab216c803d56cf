/*
 * Validator for the preset-name dialog: it calls saveCustomPreset with -1 and the entered text,
 * then refreshes the activity's preset views.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.TextEditDialogs;

class PresetNameCallback implements TextEditDialogs.StringValidator {
	final ActivityMain activity;
	final EqualizerController equalizer;

	PresetNameCallback(ActivityMain activity, EqualizerController equalizer) {
		this.activity = activity;
		this.equalizer = equalizer;
	}

	@Override
	public boolean validate(String text) {
		equalizer.saveCustomPreset(-1, text);
		activity.updateEqPresetViews(equalizer);
		// Always returns true, so every entered text is accepted.
		return true;
	}
}
