package mr.dzianis.music_player;

class AddTracksRefreshRunnable implements Runnable {
    final AddTracksFragment fragment;

    AddTracksRefreshRunnable(AddTracksFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Updates the excluded-folders label first, then reloads the track list and the library.
        fragment.updateExcludedDirsLabel();
        fragment.loadTracks();
        fragment.activity.reloadLibrary();
    }
}
