/*
 * Click listener bound to one playlist id when it is created; any click on its view opens that
 * playlist through ActivityMain.openPlaylist.
 */
package mr.dzianis.music_player;

import android.view.View;

class PlaylistClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMain activity;
    final long playlistId;

    PlaylistClickListener(ActivityMain activity, long playlistId)
    {
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public void onClick(View view)
    {
        activity.openPlaylist(playlistId);
    }
}
