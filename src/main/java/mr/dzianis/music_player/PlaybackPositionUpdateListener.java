/*
 * Applies a seek requested through RemoteControlClient by passing the new position, narrowed from
 * long to int, to ServiceMusic.seekTo.
 */
package mr.dzianis.music_player;

import android.media.RemoteControlClient;

class PlaybackPositionUpdateListener
    implements RemoteControlClient.OnPlaybackPositionUpdateListener
{

    final ServiceMusic musicService;

    PlaybackPositionUpdateListener(ServiceMusic musicService)
    {
        this.musicService = musicService;
    }

    @Override
    public void onPlaybackPositionUpdate(long position)
    {
        musicService.seekTo((int) position);
    }
}
