package mr.dzianis.music_player;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.MusicBroadcaster;
import mr.dzianis.music_player.util.UiHelper;

class ScrobblerChoiceListener implements AdapterView.OnItemClickListener {
    final SettingsFragment owner;
    final int initialIndex;

    ScrobblerChoiceListener(SettingsFragment owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == initialIndex) return;
        // Mode 1 needs its scrobbler app. Without it the store page opens and the choice waits
        // for onResume, which saves it once the app is there.
        if (position == 1 && !MusicBroadcaster.isPackageEnabled(owner.activity, MusicBroadcaster.SLS_PACKAGE)) {
            owner.pendingScrobbler = position;
            UiHelper.openIntent(owner.activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + MusicBroadcaster.SLS_PACKAGE)));
            return;
        }
        owner.scrobblerPref.setSummary(owner.scrobblerNames[position]);
        AppPrefs.setScrobblerMode(position);
    }
}
