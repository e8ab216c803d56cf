package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;

class AlbumChoiceListener implements AdapterView.OnItemClickListener {
    final MenuItemClickListener owner;
    final int initialIndex;

    AlbumChoiceListener(MenuItemClickListener owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // While the activity is busy the pick is ignored and nothing is saved.
        if (owner.activity.isBusy()) {
            return;
        }
        // Picking the same row is a no-op. Otherwise the album sort is saved and applyChanges is
        // called with 4.
        if (position != initialIndex) {
            AppPrefs.setSortAlbums(position);
            ActivityMain.applyChanges(owner.activity, 4);
        }
    }
}
