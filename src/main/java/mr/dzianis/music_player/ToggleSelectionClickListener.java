package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.key.ItemKey;

class ToggleSelectionClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMain activity;
    final long playlistId;

    ToggleSelectionClickListener(ActivityMain activitymain, long l)
    {
        activity = activitymain;
        playlistId = l;
    }

    @Override
    public void onClick(View view)
    {
        boolean flag = true;
        // Nothing is refreshed unless clear() reports success.
        if (activity.playlists.clear(playlistId))
        {
            ServiceMusic servicemusic = activity.musicService;
            boolean flag1 = activity.currentKey.matchesId(playlistId);
            ItemKey itemkey;
            if (servicemusic != null)
            {
                itemkey = servicemusic.getCurrentKey();
            } else
            {
                itemkey = null;
            }
            // flag stays true only when the service exists and plays this playlist, so
            // servicemusic is non-null wherever flag is used below.
            if (itemkey == null || !itemkey.matchesId(playlistId))
            {
                flag = false;
            }
            if (flag1 || flag)
            {
                ItemKey itemkey1;
                if (flag1)
                {
                    itemkey1 = activity.currentKey;
                } else
                {
                    itemkey1 = itemkey;
                }
                // A new instance is applied rather than the one already held. When both the
                // activity and the service match, they receive the same copy.
                itemkey1 = itemkey1.copy();
                if (flag1)
                {
                    activity.applyKey(itemkey1, false, false);
                }
                if (flag)
                {
                    servicemusic.setCurrentKey(itemkey1, true);
                }
            }
            activity.refreshPlaylists();
        }
    }
}
