/*
 * Keeps a dialog in step with its seek bar. Each progress change rewrites the label with the cover
 * quality text for the value and range, and the positive button is enabled only while the value
 * differs from the one the dialog opened with.
 */
package mr.dzianis.music_player;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    final TextView label;
    final DialogBuilder dialog;
    final int initialValue;

    SeekBarLabelListener(TextView label, DialogBuilder dialog, int initialValue) {
        this.label = label;
        this.dialog = dialog;
        this.initialValue = initialValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int val, boolean byUser) {
        label.setText(SettingsFragment.coverQualityLabel(val, seekBar.getMax()));
        final Button positiveBtn = dialog.getPositiveButton();
        // The button may be null, and then only the label changes. Example: with initialValue 80,
        // moving to 60 enables it, and moving back to 80 disables it.
        if (positiveBtn != null) positiveBtn.setEnabled(val != initialValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
