/*
 * Sends main-menu clicks to the activity. The row position is turned into an action id through
 * menuAdapter, so the switch depends on ids, not on row order. Ids with no case here, such as 8,
 * do nothing.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.SpinState;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.util.UiHelper;

class MainMenuClickListener implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    final DialogItems menuAdapter;

    MainMenuClickListener(ActivityMain activity, DialogItems menuAdapter) {
        this.activity = activity;
        this.menuAdapter = menuAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (menuAdapter.getId(position)) {
            case 1:
                UiHelper.hideKeyboard(activity);
                activity.showSearch();
                break;

            case 0: {
                ItemKey key = activity.currentKey;
                // Only id-type keys open a group; the cast relies on every such key being a
                // GroupKey.
                if(key.isIdType()) activity.openGroup((GroupKey)key);
                break;
            }

            case 2:
                // The library view and the playlists view are each reset before their page is
                // switched to, with no extra argument.
                activity.resetLibraryView();
                activity.pageSwitcher.switchTo(ActivityMain.PAGE_LIBRARY, null);
                break;

            case 4:
                SpinState.showViewOptions(activity);
                break;

            case 3:
                SpinState.showSortOptions(activity);
                break;

            case 5:
                activity.showSleepTimer();
                break;

            case 6:
                activity.openSettings();
                break;

            case 7:
                activity.exit();
                break;

            case 9:
                activity.resetPlaylistsView();
                activity.pageSwitcher.switchTo(ActivityMain.PAGE_PLAYLISTS, null);
                break;
        }
    }
}
