/*
 * Asks before overwriting a preset. A click on a preset row opens a confirm dialog; only its write
 * button saves, through OverwriteConfirmListener, to that row's position, and cancel does nothing.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.ui.dialogs.Dialogs;

class PresetItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    final EqualizerController equalizer;

    PresetItemClickListener(ActivityMain activity, EqualizerController equalizer) {
        this.activity = activity;
        this.equalizer = equalizer;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The row position is held by the confirm listener, because the save runs later, after
        // this call has returned.
        Dialogs.create(activity)
                .setTitle(R.string.dlg_question_eq_overwrite_preset)
                .setPositiveButton(R.string.dlg_write, new OverwriteConfirmListener(this, position))
                .setNegativeButton(R.string.dlg_cancel)
                .showDialog();
    }
}
