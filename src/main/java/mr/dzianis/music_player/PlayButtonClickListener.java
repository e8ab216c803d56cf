/*
 * Forwards every click to ActivityMain.onControlButtonClick and ignores which view was clicked.
 */
package mr.dzianis.music_player;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

    PlayButtonClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        activity.onControlButtonClick();
    }

    final ActivityMain activity;
}
