/*
 * When run, updates the excluded folders summary in the settings and then makes the activity
 * reload the library, in that order.
 */
package mr.dzianis.music_player;

class RefreshRunnable implements Runnable {
    final SettingsFragment owner;

    RefreshRunnable(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateExcludedDirsSummary();
        owner.activity.reloadLibrary();
    }
}
