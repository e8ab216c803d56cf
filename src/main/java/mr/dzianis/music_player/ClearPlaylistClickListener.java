/*
 * Clears a playlist on click and, when the screen or the playing service shows that playlist,
 * hands each of them a copy of its key so they take up the emptied list; the playlist views
 * refresh after any clear that reports true.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.key.ItemKey;

class ClearPlaylistClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMain activity;
    final long playlistId;

    ClearPlaylistClickListener(ActivityMain activity, long playlistId)
    {
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public void onClick(View view)
    {
        boolean inService = true;
        if (activity.playlists.clear(playlistId))
        {
            ServiceMusic service = activity.musicService;
            boolean inActivity = activity.currentKey.matchesId(playlistId);
            ItemKey serviceKey;
            if (service != null)
            {
                serviceKey = service.getCurrentKey();
            } else
            {
                serviceKey = null;
            }
            // inService stays true only when the service exists and plays this playlist, so
            // service is non-null wherever inService is used below.
            if (serviceKey == null || !serviceKey.matchesId(playlistId))
            {
                inService = false;
            }
            if (inActivity || inService)
            {
                ItemKey key;
                // When both match, the screen's key is the one copied for both.
                if (inActivity)
                {
                    key = activity.currentKey;
                } else
                {
                    key = serviceKey;
                }
                // This one copy goes to both the screen and the service.
                key = key.copy();
                if (inActivity)
                {
                    activity.applyKey(key, false, false);
                }
                if (inService)
                {
                    // keepTrack true lets the current track play on though the new list lacks it.
                    service.setCurrentKey(key, true);
                }
            }
            activity.refreshPlaylists();
        }
    }
}
