/*
 * On click, resets the owner's controller and then reports a fixed event identifier through
 * Logger.sendEvent.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.util.Logger;

class PlaylistResetClickListener implements View.OnClickListener {

    PlaylistResetClickListener(PlaylistHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        owner.controller.reset();
        Logger.sendEvent("RIb1TPmNqoTFASNYTlTtLwaIA8LhhZzcXu1p4W12eUk=");
    }

    final PlaylistHost owner;

}
