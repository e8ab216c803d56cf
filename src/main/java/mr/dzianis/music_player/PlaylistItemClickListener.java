package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.ui.dialogs.DialogItems;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final AddTracksFragment fragment;
    final DialogItems dialogItems;
    final Track track;

    PlaylistItemClickListener(AddTracksFragment playlistView, DialogItems items, Track playlistItem) {
        fragment = playlistView;
        dialogItems = items;
        track = playlistItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Ids other than 0 and 1 are ignored.
        switch (dialogItems.getId(position)) {
            case 0:
                // The folder id is pushed onto the history before the adapter opens the folder.
                // The current folder id is updated only after that.
                fragment.folderHistory.push(track.folderId);
                fragment.folderAdapter.openFolder(track);
                fragment.currentFolderId = track.folderId;
                return;
            case 1:
                AddTracksFragment.access$1300(fragment, track);
                return;
            default:
                return;
        }
    }
}
