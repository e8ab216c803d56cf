/*
 * Reads a media file's length in milliseconds. On Jelly Bean and later it first asks
 * MediaExtractor for the format of track 0. If that gives less than 1 ms, it falls back to the
 * duration tag from MediaMetadataRetriever. Any failure along the way is swallowed, so an
 * unreadable file returns 0.
 */
package mr.dzianis.music_player.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

public class DurationReader {

    /**
     * Obtains track duration using multimedia metadata.
     *
     * @param path Location of multimedia file.
     * @return Track length in milliseconds.
     */
    public static long getDurationMs(String path) {

        // 0 means the duration is unknown.
        long durationMs = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            try {
                MediaExtractor me = new MediaExtractor();
                try {
                    me.setDataSource(path);
                    MediaFormat mf = me.getTrackFormat(0);
                    // KEY_DURATION is in microseconds, and adding 500 before dividing rounds to
                    // the nearest millisecond: 1234567 µs gives 1235 ms.
                    durationMs = (mf.getLong(MediaFormat.KEY_DURATION) + 500) / 1000;
                } finally {
                    // Freed in finally so the extractor is released even when setDataSource or
                    // getLong throws.
                    me.release();
                }

            } catch (Throwable ignored) {
            }

        // Also catches a track of under half a millisecond that rounded to 0.
        if (durationMs < 1) {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (s != null) {
                        // A non-numeric tag throws, is caught below and leaves 0.
                        durationMs = Long.valueOf(s);
                    }
                } finally {
                    mmr.release();
                }

            } catch (Throwable ignored) {
            }
        }

        return durationMs;
    }
}
