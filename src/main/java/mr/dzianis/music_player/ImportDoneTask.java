/*
 * Refreshes the main activity after playlists change: it applies change flag 2, reloads the
 * playlists, then updates tabs and lists, shows a done toast and finally updates the toolbar.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.UiHelper;

class ImportDoneTask implements Runnable {
    final ActivityMain activity;

    ImportDoneTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityMain.applyChanges(this.activity, 2);
        this.activity.refreshPlaylists();
        this.activity.updateTabs();
        this.activity.updateLists();
        UiHelper.showToast(R.string.toast_done);
        this.activity.updateToolbar();
    }
}
