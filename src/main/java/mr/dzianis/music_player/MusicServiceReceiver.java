/*
 * Passes each intent to ServiceMusic.handleBroadcast, but drops it once the service is flagged
 * destroyed, so broadcasts that arrive late do not reach a torn-down service.
 */
package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MusicServiceReceiver extends BroadcastReceiver
{

    final ServiceMusic musicService;

    MusicServiceReceiver(ServiceMusic musicService)
    {
        super();
        this.musicService = musicService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (musicService.destroyed)
        {
            return;
        } else
        {
            musicService.handleBroadcast(context, intent);
            return;
        }
    }
}
