/*
 * Passes a headset action pick and the position fixed at construction to the settings fragment.
 * While the activity is busy the click is dropped.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class HeadsetActionChoiceListener implements AdapterView.OnItemClickListener {
    final SettingsFragment owner;
    final int position;

    HeadsetActionChoiceListener(SettingsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View v, int which, long id) {
        if (owner.activity.isBusy()) return;

        owner.onHeadsetActionChosen(which, position);
    }
}
