/*
 * ORs this listener's flag bit into the activity's onceFlags and persists the combined value with
 * AppPrefs.setOnce; repeated clicks store the same value.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.util.AppPrefs;

class FlagOrClickListener implements View.OnClickListener {
	final ActivityMain activity;
	final int flag;

	FlagOrClickListener(ActivityMain activity, int flag) {
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public void onClick(final View v) {
		activity.onceFlags |= flag;
		AppPrefs.setOnce(activity.onceFlags);
	}
}
