/*
 * Validates a playlist rename: true accepts the name and false rejects it with a toast. An
 * accepted new name goes to playlists.renamePlaylist and is copied into every key that caches it.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.UiHelper;

class PlaylistRenameListener
    implements TextEditDialogs.StringValidator
{
    final ActivityMain activity;
    final String name;
    final long playlistId;

    PlaylistRenameListener(ActivityMain activity, String name, long playlistId)
    {
        this.activity = activity;
        this.name = name;
        this.playlistId = playlistId;
    }

    @Override
    public boolean validate(String newName)
    {
        // Must precede the exists check, since the unchanged name is itself among the existing
        // names.
        if (newName.equals(name))
        {
            return true;
        }
        if (activity.playlists.getAllPlaylistNames(true).contains(newName))
        {
            UiHelper.showToast(R.string.toast_pl_exists);
            return false;
        } else
        {
            activity.playlists.renamePlaylist(playlistId, newName);
            // The open view's key and the playing key each cache the name, so each is updated and
            // redrawn when it refers to this playlist.
            if (activity.currentKey.matchesId(playlistId))
            {
                ((GroupKey)activity.currentKey).groupName = newName;
                activity.refreshHeader();
            }
            ServiceMusic service = activity.musicService;
            ItemKey serviceKey;
            // With no service, only the activity side is updated.
            if (service != null)
            {
                serviceKey = service.getCurrentKey();
            } else
            {
                serviceKey = null;
            }
            if (serviceKey != null && serviceKey.matchesId(playlistId))
            {
                ((GroupKey)serviceKey).groupName = newName;
                activity.refreshServiceKey(service);
            }
            // Then refreshes the views that list playlist names.
            activity.refreshSection(2);
            activity.refreshPlaylists();
            return true;
        }
    }
}
