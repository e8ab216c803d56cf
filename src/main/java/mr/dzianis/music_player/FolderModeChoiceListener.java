/*
 * On a pick in the "music from" dialog that differs from the saved mode, stores the new folders
 * mode, resets the activity's folder view and refreshes the tabs with 32. Picking the current row
 * does nothing.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;

class FolderModeChoiceListener implements AdapterView.OnItemClickListener {
    final MenuItemClickListener owner;
    final int initialIndex;

    FolderModeChoiceListener(MenuItemClickListener owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position != initialIndex) {
            AppPrefs.setFoldersMode(position);
            owner.activity.resetFolderView();
            owner.activity.refreshTabs(32);
        }
    }
}
