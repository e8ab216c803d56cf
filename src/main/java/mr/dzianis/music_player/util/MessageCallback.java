/*
 * Handler callback that forwards message code 2 to the owning ArtworkCache's refreshArt and
 * reports that message as handled.
 */
package mr.dzianis.music_player.util;

import android.os.Handler;
import android.os.Message;

/** Обрабатывает сообщение с кодом 2, вызывая refreshArt у владельца. */
class MessageCallback implements Handler.Callback {
    final ArtworkCache owner;

    MessageCallback(ArtworkCache artworkCache) {
        owner = artworkCache;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                owner.refreshArt();
                return true;
            }
            default:
                // Returning false lets the Handler deal with any other code itself.
                return false;
        }
    }
}
