/*
 * Answers RemoteControlClient queries for the playback position with ServiceMusic.getPosition,
 * returned as the long that the interface requires.
 */
package mr.dzianis.music_player;

import android.media.RemoteControlClient;

class PlaybackPositionProvider
    implements RemoteControlClient.OnGetPlaybackPositionListener
{

    final ServiceMusic musicService;

    PlaybackPositionProvider(ServiceMusic musicService)
    {
        this.musicService = musicService;
    }

    @Override
    public long onGetPlaybackPosition()
    {
        return musicService.getPosition();
    }
}
