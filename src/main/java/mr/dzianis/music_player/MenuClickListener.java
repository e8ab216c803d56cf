/*
 * Forwards every click to ActivityMain.onMenuButtonClick and ignores which view was clicked.
 */
package mr.dzianis.music_player;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    MenuClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        activity.onMenuButtonClick();
    }

    final ActivityMain activity;

}
