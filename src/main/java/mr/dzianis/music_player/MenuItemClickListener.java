/*
 * Handles a pick from an item menu by the id the menu gives for the row. The actions are playing
 * the item, toggling search in the folder browser, opening folder settings, opening a path with
 * its subfolders, or showing one of three single-choice dialogs. Each dialog checks the saved
 * preference and gets a listener that keeps this object as its owner. That listener reaches the
 * activity through it and acts only when the pick differs.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.PathKey;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.util.AppPrefs;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    final DialogItems menu;
    final ItemKey item;

    MenuItemClickListener(ActivityMain activity, DialogItems menu, ItemKey item) {
        this.activity = activity;
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (menu.getId(position)) {
            case 0:
                activity.playItem(item);
                break;
            case 1: {
                FolderBrowserFragment folderBrowser = (FolderBrowserFragment) ActivityMain.findFragment(
                        activity, FolderBrowserFragment.class);
                // If the folder browser fragment is not found, this choice does nothing.
                if (folderBrowser != null) {
                    folderBrowser.toggleSearch();
                }
                break;
            }
            case 2: {
                CharSequence[] items = {
                        activity.getString(R.string.rb_music_from_folder),
                        activity.getString(R.string.rb_music_from_subfolder)
                };
                // The saved mode is the checked row. The listener keeps it so that picking that
                // same row again changes nothing.
                int checkedItem = AppPrefs.getFoldersMode();

                Dialogs.create(activity)
                        .setTitle(R.string.label_list_music_from)
                        .setItemsWithListener(items, new FolderModeChoiceListener(this, checkedItem), checkedItem)
                        .showDialog();
                break;
            }
            case 3: {
                CharSequence[] items = {
                        activity.getString(R.string.hint_album),
                        activity.getString(R.string.hint_artist)
                };
                int checkedItem = AppPrefs.getSortAlbums();

                // Unlike the other two dialogs, this one has no title.
                Dialogs.create(activity)
                        .setItemsWithListener(items, new AlbumChoiceListener(this, checkedItem), checkedItem)
                        .showDialog();
                break;
            }
            case 4:
                activity.openFolderSettings();
                break;
            case 5: {
                // The cast needs item to be a PathKey whenever the menu offers this id; any other
                // key type throws ClassCastException.
                ActivityMain.openWithSubfolders(activity, (PathKey) item);
                break;
            }
            case 6: {
                CharSequence[] items = {
                        activity.getString(R.string.m_item_folder_structure_list),
                        activity.getString(R.string.m_item_folder_structure_hierarchy)
                };
                // The saved file mode is checked and kept by the listener, which compares it with
                // the pick.
                int checkedItem = AppPrefs.getFileMode();

                Dialogs.create(activity)
                        .setTitle(R.string.m_item_folder_structure)
                        .setItemsWithListener(items, new FolderStructureChoiceListener(this, checkedItem), checkedItem)
                        .showDialog();
                break;
            }
        }
    }
}
