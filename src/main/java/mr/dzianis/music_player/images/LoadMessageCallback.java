/*
 * Passes message 1 to owner.processQueue and reports it handled; for any other message it returns
 * false, so Handler falls back to its own handleMessage.
 */
package mr.dzianis.music_player.images;

import android.os.Handler;
import android.os.Message;

class LoadMessageCallback implements Handler.Callback
{
    final TrackArtLoaderImpl owner;

    LoadMessageCallback(TrackArtLoaderImpl owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        if (message.what == 1)
        {
            owner.processQueue();
            return true;
        }

        return false;
    }
}
