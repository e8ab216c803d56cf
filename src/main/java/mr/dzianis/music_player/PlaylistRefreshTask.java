package mr.dzianis.music_player;

/**
 * Runs only logDatabaseDiagnostics on the owning database.
 */
class PlaylistRefreshTask implements Runnable {
    final MusicDatabase owner;

    PlaylistRefreshTask(MusicDatabase musicDatabase) {
        this.owner = musicDatabase;
    }

    @Override
    public void run() {
        this.owner.logDatabaseDiagnostics();
    }
}
