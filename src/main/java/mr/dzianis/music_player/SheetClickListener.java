/*
 * Closes the owning PlaylistHost on any click of the view it is attached to.
 */
package mr.dzianis.music_player;

import android.view.View;

class SheetClickListener implements View.OnClickListener {

    SheetClickListener(PlaylistHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        owner.close();
    }

    final PlaylistHost owner;

}
