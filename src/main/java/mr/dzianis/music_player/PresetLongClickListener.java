/*
 * Long-press handler for the custom preset list. It opens a confirmation dialog whose delete
 * button runs a DeletePresetClickListener for the pressed position.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

class PresetLongClickListener implements AdapterView.OnItemLongClickListener {
	final ActivityMain activity;
	final EqualizerController equalizer;
	/**
	 * The preset list dialog, which DeletePresetClickListener refreshes or dismisses; the
	 * confirmation is a separate dialog.
	 */
	final DialogBuilder dialogHost;

	PresetLongClickListener(ActivityMain activity,
							final EqualizerController equalizer,
							final DialogBuilder dialogHost) {
		this.activity = activity;
		this.equalizer = equalizer;
		this.dialogHost = dialogHost;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Dialogs.create(activity)
				.setTitle(R.string.dlg_question_eq_delete_preset)
				.setPositiveButton(R.string.dlg_delete, new DeletePresetClickListener(this,
						position))
				.setNeutralButton(R.string.dlg_cancel)
				.showSized();
		// Returning true consumes the long press.
		return true;
	}
}
