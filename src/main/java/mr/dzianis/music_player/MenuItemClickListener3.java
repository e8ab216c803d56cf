package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.dialogs.DialogItems;

class MenuItemClickListener3
    implements android.widget.AdapterView.OnItemClickListener
{

    final ActivityMain activity;
    final DialogItems adapter;
    final boolean inPlaylist;
    final ItemKey playlist;
    final Track item;

    MenuItemClickListener3(ActivityMain activitymain, DialogItems dialogitems, ItemKey itemkey, boolean flag, Track track)
    {
        activity = activitymain;
        adapter = dialogitems;
        playlist = itemkey;
        inPlaylist = flag;
        item = track;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // Actions are chosen by the item's id, not by its row position. An action on the track
        // ends the selection its long press began; Select goes on with it.
        if (adapter.getId(i) != 0) activity.tracksAdapter.removeSelectionRange();
        switch (adapter.getId(i))
        {
        default:
            return;

        case 0:
            return;

        case 1:
            long l1;
            // A target playlist id is passed only for a type-0 key outside playlist mode,
            // otherwise -1. The cast assumes a type-0 key is a GroupKey.
            if (playlist.hasType(0) && !inPlaylist)
            {
                l1 = ((GroupKey)playlist).groupId;
            } else
            {
                l1 = -1L;
            }
            activity.addToPlaylist(Collections.singletonList(item), l1);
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
            // Without a service, this item does nothing.
            if (activity.musicService != null)
            {
                activity.enqueue(playlist, Collections.singletonList(item));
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
                activity.refresh();
            }
            break;
        }
    }
}
