/*
 * Forwards every click to the main activity's onButtonClick, whichever view was clicked.
 */
package mr.dzianis.music_player.ui;

import android.view.View;

import mr.dzianis.music_player.ActivityMain;

final class MainClickListener implements View.OnClickListener {
    final ActivityMain activity;

    MainClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onButtonClick();
    }
}
