package mr.dzianis.music_player;

import android.view.View;

class DeletePresetClickListener implements View.OnClickListener {
	final PresetLongClickListener dialogHost;
	final int position;

	DeletePresetClickListener(PresetLongClickListener dialogHost, int position) {
		this.dialogHost = dialogHost;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// If the delete fails, nothing changes. After the last preset is removed, the dialog
		// closes and the preset views refresh.
		if (this.dialogHost.preset.deleteCustomPreset(this.position)) {
			final String[] ps = this.dialogHost.preset.getCustomPresetNames();
			if (ps.length > 0) {
				this.dialogHost.dialogHost.showItems(ps);
			} else {
				this.dialogHost.dialogHost.dismiss();
				this.dialogHost.activity.updateEqPresetViews(this.dialogHost.preset);
			}
			// Listeners are told about the change whether or not presets remain.
			this.dialogHost.activity.onEqPresetsChanged();
		}
	}
}
