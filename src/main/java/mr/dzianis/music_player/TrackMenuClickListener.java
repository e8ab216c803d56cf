/*
 * Handles a choice from the menu opened for one track by running the matching ActivityMain action
 * on it: add to playlist, play, open its folder, edit, enqueue, delete or toggle favourite. Each
 * menu gets its own listener built with the track, the list's key and an inPlaylist flag.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.dialogs.DialogItems;

class TrackMenuClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final ActivityMain activity;
    final DialogItems menu;
    final boolean inPlaylist;
    final ItemKey key;
    final Track item;

    TrackMenuClickListener(ActivityMain activity, DialogItems menu, ItemKey key, boolean inPlaylist, Track item)
    {
        this.activity = activity;
        this.menu = menu;
        this.key = key;
        this.inPlaylist = inPlaylist;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // Actions are chosen by the item's id, not by its row position. An action on the track
        // ends the selection its long press began; Select goes on with it.
        if (menu.getId(position) != 0) activity.tracksAdapter.removeSelectionRange();
        switch (menu.getId(position))
        {
        default:
            return;

        // Id 0 keeps the selection and does nothing else; unknown ids are ignored after the
        // selection ends.
        case 0:
            return;

        case 1:
            long playlistId;
            // When the key has type 0 and the flag is off, its group id is passed as playlistId;
            // otherwise -1 is passed.
            if (key.hasType(0) && !inPlaylist)
            {
                playlistId = ((GroupKey)key).groupId;
            } else
            {
                playlistId = -1L;
            }
            activity.addToPlaylist(Collections.singletonList(item), playlistId);
            return;

        case 2:
            activity.playTrack(item, 0);
            return;

        case 3:
            activity.openFolder(item.getPath());
            return;

        case 4:
            activity.editTrack(item);
            return;

        case 5:
            // Enqueueing needs the service; without one this choice does nothing.
            if (activity.musicService != null)
            {
                activity.enqueue(key, Collections.singletonList(item));
                return;
            }
            break;

        case 6:
            activity.deleteTrack(item);
            break;

        case 7:
            // Marks or unmarks the favourite; an open Favorites list shows the change.
            if (activity.playlists.toggleFavorite(item) > -1 && activity.currentKey.matchesId(1L))
            {
                // A result of -1 or lower skips the refresh, even while Favorites is open.
                activity.refresh();
            }
            break;
        }
    }
}
