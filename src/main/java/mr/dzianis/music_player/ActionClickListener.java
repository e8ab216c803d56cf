/*
 * Forwards every click to ActivityMain.onActionButtonClick and ignores which view was clicked.
 */
package mr.dzianis.music_player;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    ActionClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        activity.onActionButtonClick();
    }

    final ActivityMain activity;

}
