/*
 * Handler callback that makes the loader drain its queue on message code 1; it returns false for
 * every other code, leaving those messages unhandled.
 */
package mr.dzianis.music_player.images;

import android.os.Handler;
import android.os.Message;

class CacheMessageHandler implements Handler.Callback {
    final AlbumArtLoader owner;

    CacheMessageHandler(AlbumArtLoader imageLoader) {
        owner = imageLoader;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        owner.processQueue();
        return true;
    }
}
