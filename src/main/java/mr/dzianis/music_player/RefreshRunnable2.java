package mr.dzianis.music_player;

class RefreshRunnable2 implements Runnable {
    final AddTracksFragment fragment;

    RefreshRunnable2(AddTracksFragment playlistView) {
        fragment = playlistView;
    }

    public void run() {
        // Updates the excluded-folders label first, then reloads the track list and the library.
        fragment.updateExcludedDirsLabel();
        fragment.loadTracks();
        fragment.activity.reloadLibrary();
    }
}
