/*
 * On a pick in the folder structure dialog that differs from the saved mode, stores the new file
 * mode, lets the folder browser fragment restore its scroll position if it is present, then resets
 * the folder view and refreshes the tabs with 0.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;

class FolderStructureChoiceListener implements AdapterView.OnItemClickListener {
    final MenuItemClickListener owner;
    final int initialIndex;

    FolderStructureChoiceListener(MenuItemClickListener owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position != initialIndex) {
            AppPrefs.setFileMode(position);
            // findFragment returns null when no folder browser is present, and then only the reset
            // and the refresh run.
            FolderBrowserFragment folderBrowser = (FolderBrowserFragment) ActivityMain.findFragment(owner.activity, FolderBrowserFragment.class);
            if (folderBrowser != null) {
                folderBrowser.restoreScrollPosition();
            }
            owner.activity.resetFolderView();
            owner.activity.refreshTabs(0);
        }
    }
}
