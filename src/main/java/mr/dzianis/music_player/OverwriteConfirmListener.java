/*
 * When the positive button is pressed, calls saveCustomPreset on the owner's equalizer for the
 * preset row picked in the list, with null as the second argument.
 */
package mr.dzianis.music_player;

import android.view.View;

class OverwriteConfirmListener implements View.OnClickListener {
    final PresetItemClickListener owner;
    final int position;

    OverwriteConfirmListener(PresetItemClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.equalizer.saveCustomPreset(position, null);
    }
}
