/*
 * Runnable that asks the shared MusicDatabase instance, reached through the application context,
 * to scan for broken tracks.
 */
package mr.dzianis.music_player;

class BrokenTracksScanTask implements Runnable {

    BrokenTracksScanTask(PlaylistHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicDatabase.getInstance(App.getContext()).scanBrokenTracks();
    }

    final PlaylistHost owner;
}
