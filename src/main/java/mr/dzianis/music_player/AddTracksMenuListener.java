package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.ui.dialogs.DialogItems;

class AddTracksMenuListener implements AdapterView.OnItemClickListener {
    final AddTracksFragment fragment;
    final DialogItems dialogItems;
    final Track track;

    AddTracksMenuListener(AddTracksFragment fragment, DialogItems dialogItems, Track track) {
        this.fragment = fragment;
        this.dialogItems = dialogItems;
        this.track = track;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Ids other than 0 and 1 are ignored.
        switch (dialogItems.getId(position)) {
            case 0:
                // Play: the row is marked current, the track goes to the listener, and its id is
                // kept so the mark is re-applied after the list is filtered again.
                fragment.adapter.setCurrentId(track.folderId);
                fragment.listener.onTrackSelected(track);
                fragment.selectedId = track.folderId;
                return;
            case 1:
                fragment.attach(track);
                return;
            default:
                return;
        }
    }
}
