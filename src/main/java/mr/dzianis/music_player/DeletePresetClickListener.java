/*
 * Delete button handler of the preset-delete confirmation. It removes the custom preset at the
 * stored position through the long-click listener's equalizer, then refreshes the preset list
 * dialog or, when none remain, closes it and updates the preset views.
 */
package mr.dzianis.music_player;

import android.view.View;

class DeletePresetClickListener implements View.OnClickListener {
	final PresetLongClickListener longClickListener;
	final int position;

	DeletePresetClickListener(PresetLongClickListener longClickListener, int position) {
		this.longClickListener = longClickListener;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// A failed delete changes nothing; after a successful one, onEqPresetsChanged runs in both
		// branches.
		if (this.longClickListener.equalizer.deleteCustomPreset(this.position)) {
			final String[] names = this.longClickListener.equalizer.getCustomPresetNames();
			if (names.length > 0) {
				this.longClickListener.dialogHost.showItems(names);
			} else {
				this.longClickListener.dialogHost.dismiss();
				this.longClickListener.activity.updateEqPresetViews(this.longClickListener.equalizer);
			}
			this.longClickListener.activity.onEqPresetsChanged();
		}
	}
}
