package mr.dzianis.music_player;

import mr.dzianis.music_player.util.IgnoreList;

/**
 * Runs after the music folders dialog is applied: the button shows the new count of excluded
 * folders and the library is loaded again.
 */
class WhiteDirsCallback implements Runnable {
    final WhiteDirsClickListener owner;

    WhiteDirsCallback(WhiteDirsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.button.setText(owner.activity.getString(R.string.x_excluded_dirs, IgnoreList.getInstance().size()));
        owner.activity.reloadLibrary();
    }
}
