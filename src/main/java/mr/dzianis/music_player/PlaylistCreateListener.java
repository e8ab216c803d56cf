package mr.dzianis.music_player;

import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.UiHelper;

/**
 * Accepts or rejects a new name typed for the playlist with id playlistId, and applies the rename
 * as a side effect when the name is accepted.
 */
class PlaylistCreateListener
    implements TextEditDialogs.StringValidator
{
    final ActivityMain activity;
    final String name;
    final long playlistId;

    PlaylistCreateListener(ActivityMain activity1, String s, long l)
    {
        activity = activity1;
        name = s;
        playlistId = l;
    }

    @Override
    public boolean validate(String s)
    {
        // An unchanged name is accepted without renaming or refreshing anything.
        if (s.equals(name))
        {
            return true;
        }
        // A name already used by another playlist is rejected, so two playlists never share a
        // name.
        if (activity.playlists.getAllPlaylistNames(true).contains(s))
        {
            UiHelper.showToast(R.string.toast_pl_exists);
            return false;
        } else
        {
            activity.playlists.renamePlaylist(playlistId, s);
            // The activity and the service each hold their own key, so both are updated. The cast
            // assumes a key matching a playlist id is a GroupKey.
            if (activity.currentKey.matchesId(playlistId))
            {
                ((GroupKey)activity.currentKey).groupName = s;
                activity.refreshHeader();
            }
            ServiceMusic servicemusic = activity.musicService;
            ItemKey itemkey;
            // The service may be absent, and then only the activity side is updated.
            if (servicemusic != null)
            {
                itemkey = servicemusic.getCurrentKey();
            } else
            {
                itemkey = null;
            }
            if (itemkey != null && itemkey.matchesId(playlistId))
            {
                ((GroupKey)itemkey).groupName = s;
                activity.refreshServiceKey(servicemusic);
            }
            activity.refreshSection(2);
            activity.refreshPlaylists();
            return true;
        }
    }
}
