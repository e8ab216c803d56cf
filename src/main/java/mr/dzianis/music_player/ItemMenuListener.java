/*
 * Runs the action picked from a playlist menu, chosen by the id the menu gives for the row rather
 * than the row position. The actions are playing the group, opening the add tracks screen, and
 * renaming, clearing or deleting the playlist. The playlist id and title kept from construction go
 * to each playlist action.
 */
package mr.dzianis.music_player;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.ui.dialogs.DialogItems;

class ItemMenuListener implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    final DialogItems menu;
    final GroupKey item;
    /**
     * Playlist id. The id parameter of onItemClick shadows this field, so the code below reads it
     * as this.id.
     */
    final long id;
    final String title;

    ItemMenuListener(ActivityMain activity, DialogItems menu, GroupKey item, long id, String title) {
        this.activity = activity;
        this.menu = menu;
        this.item = item;
        this.id = id;
        this.title = title;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (menu.getId(position)) {
            case 0: {
                activity.playItem(item);
                break;
            }
            case 1: {
                // The Add tracks screen for this playlist.
                Bundle args = new Bundle();
                // The playlist id is passed to screen 1 under the key pid.
                args.putLong("pid", this.id);
                activity.screens.push(1, args);
                break;
            }
            case 2: {
                ActivityMain.renamePlaylist(activity, this.id, title);
                break;
            }
            case 3: {
                ActivityMain.confirmClearPlaylist(activity, this.id, title);
                break;
            }
            case 4: {
                ActivityMain.deletePlaylist(activity, this.id, title);
                break;
            }
        }
    }
}
