package mr.dzianis.music_player;

import android.view.View;
import android.widget.Button;

import mr.dzianis.music_player.ui.folders.WhiteDirsDialog;
import mr.dzianis.music_player.util.UiHelper;

/**
 * Hides the keyboard before opening the white dirs dialog on the activity's whiteDirs. The result
 * goes to WhiteDirsCallback.
 */
class EqualizerClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final Button button;

    EqualizerClickListener(ActivityMain activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        ActivityMain activityMain = this.activity;
        UiHelper.hideKeyboard(activityMain);
        WhiteDirsDialog.show(activityMain, this.activity.playlists, new WhiteDirsCallback(this));
    }
}
