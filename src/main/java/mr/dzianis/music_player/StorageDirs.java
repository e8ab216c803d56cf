package mr.dzianis.music_player;

import android.content.Context;

/**
 * Source of the folder list for the excluded-folders dialog: the library database, which counts
 * the tracks of every folder.
 */
class StorageDirs {
    static MusicDatabase list(Context context) {
        return MusicDatabase.getInstance(context);
    }
}
