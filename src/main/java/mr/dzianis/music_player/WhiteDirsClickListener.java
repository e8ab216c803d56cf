/*
 * On click, hides the keyboard and shows WhiteDirsDialog with the activity's playlists and a
 * WhiteDirsCallback that holds this listener.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.Button;

import mr.dzianis.music_player.ui.folders.WhiteDirsDialog;
import mr.dzianis.music_player.util.UiHelper;

class WhiteDirsClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final Button button;

    WhiteDirsClickListener(ActivityMain activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the dialog opens, so it does not stay over the dialog.
        UiHelper.hideKeyboard(activity);
        WhiteDirsDialog.show(activity, activity.playlists, new WhiteDirsCallback(this));
    }
}
