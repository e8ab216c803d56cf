/*
 * Handles a tap on one of two now-playing images in a dialog. The border moves to the tapped image
 * and the dialog closes. If the choice changed, it is saved, the theme is reloaded, a pending
 * change is marked and the activity restarts.
 */
package mr.dzianis.music_player;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.util.AppPrefs;

final class ImageChoiceListener implements View.OnClickListener {
    final ImageView image1;
    final ImageView image2;
    final DialogBuilder dialog;
    final int currentChoice;
    final ActivityMain activity;

    ImageChoiceListener(ImageView image1, ImageView image2, DialogBuilder dialog, int currentChoice, ActivityMain activity) {
        this.image1 = image1;
        this.image2 = image2;
        this.dialog = dialog;
        this.currentChoice = currentChoice;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any other view id; the dialog is still dismissed, but nothing is saved.
        int which = -1;
        switch (v.getId()) {
            case R.id.image1:
                which = 0;
                SettingsFragment.setNowPlayingBorder(image1);
                SettingsFragment.clearNowPlayingBorder(image2);
                break;
            case R.id.image2:
                which = 1;
                SettingsFragment.setNowPlayingBorder(image2);
                SettingsFragment.clearNowPlayingBorder(image1);
                break;
        }
        dialog.dismiss();
        // Example: with currentChoice 0, tapping image2 gives which 1, so p_now_playing becomes 1
        // and the activity restarts; tapping image1 only closes the dialog.
        if (which > -1 && which != currentChoice) {
            // apply writes to disk in the background, but the in-memory prefs already hold the new
            // value when reloadTheme runs.
            AppPrefs.getPrefs().edit().putInt("p_now_playing", which).apply();
            App.getInstance().reloadTheme(activity);
            ActivityMain.markPendingChange(1);
            activity.restart((Intent) null);
        }
    }
}
