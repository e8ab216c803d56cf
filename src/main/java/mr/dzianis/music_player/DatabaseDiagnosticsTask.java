/*
 * Wraps MusicDatabase.logDatabaseDiagnostics so it can be posted or scheduled; each run calls it
 * once on the stored database.
 */
package mr.dzianis.music_player;

class DatabaseDiagnosticsTask implements Runnable {
    final MusicDatabase owner;

    DatabaseDiagnosticsTask(MusicDatabase musicDatabase) {
        this.owner = musicDatabase;
    }

    @Override
    public void run() {
        this.owner.logDatabaseDiagnostics();
    }
}
