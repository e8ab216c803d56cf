package mr.dzianis.music_player;

import mr.dzianis.music_player.util.TextEditDialogs;

class PresetNameCallback implements TextEditDialogs.StringValidator {
	final ActivityMain activity;
	final EqualizerController preset;

	PresetNameCallback(ActivityMain activity, mr.dzianis.music_player.EqualizerController preset) {
		this.activity = activity;
		this.preset = preset;
	}

	@Override
	public boolean validate(String text) {
		// Always returns true, so every entered name is accepted. The preset is saved before the
		// views refresh, so they show it.
		preset.saveCustomPreset(-1, text);
		activity.updateEqPresetViews(preset);
		return true;
	}
}
