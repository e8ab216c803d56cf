package mr.dzianis.music_player.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.track.Track;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Finds album art either inside a track's tags or as an image file next to it.
 */
public class AlbumArtUtils {
    private static final String[] coverPrefixes = {"folder.", "cover.", "album."};
    public static final byte[] emptyBytes = new byte[0];

    /**
     * Compacts the array in place: names ending in .jpg, .jpeg or .png (any case) keep their order
     * at the front, and every other slot becomes null. Example: ["a.mp3", "b.JPG", "c.png"]
     * becomes ["b.JPG", "c.png", null]. Callers stop at the first null.
     */
    public static void filterImageNames(String[] files) {
        int d = 0;
        for (int i = 0; i < files.length; i++) {
            String fl = files[i].toLowerCase();
            if (!fl.endsWith(".jpg") && !fl.endsWith(".jpeg") && !fl.endsWith(".png")) {
                files[i] = null;
            } else {
                if (d != i) {
                    files[d] = files[i];
                    files[i] = null;
                }
                d++;
            }
        }
    }

    private static byte[] readTagArtwork(String path) {
        Tag tag;
        try {
            // Catches Throwable, so errors as well as exceptions from an unreadable file end in
            // emptyBytes rather than null.
            tag = AudioFileIO.read(new File(path)).getTag();
        } catch (Throwable _ex) {
            return emptyBytes;
        }
        return extractArtwork(tag);
    }

    /**
     * Find a cover image file in the directory: first one named after the given name,
     * then one with a common cover file name
     *
     * @param directory where cover is located
     * @param name      name to look for
     * @return null if cover wasn't found
     */
    private static File findCoverFile(File directory, String name) {
        // null when the path is not a directory or cannot be listed.
        String[] list = directory.list();
        if (list == null) {
            return null;
        }

        filterImageNames(list);

        boolean fallbackToImage = name.isEmpty();
        /* first, look for a file that starts with "name.", and if none was found,
         * for the first one that starts with the same name with spaces replaced by "_"
         */
        if (!fallbackToImage) {
            // Example: "Best Of" gives "best of." here and "best_of." below. An exact match
            // returns at once, while only the first underscore match is kept as a fallback.
            String symbolName = name.toLowerCase() + ".";
            String nameUnderline = symbolName.replaceAll(" ", "_");

            String underLineName = null;

            for (String aList : list) {
                if (aList == null) break;
                String fname = aList.toLowerCase();
                if (fname.startsWith(symbolName)) return new File(directory, aList);
                if (underLineName == null && fname.startsWith(nameUnderline)) {
                    underLineName = aList;
                }
            }
            if (underLineName != null) return new File(directory, underLineName);
            else fallbackToImage =
                    // only use common cover names if the directory name contains the name
                    directory.getName().toLowerCase().contains(name.toLowerCase());
        }

        // fall back to the usual cover file names
        if (fallbackToImage) {
            // Listing order decides: the first image that starts with any of the prefixes wins,
            // not the first prefix in the array.
            for (String item : list) {
                if (item == null) {
                    break;
                }
                String fname = item.toLowerCase();
                for (String prefix : coverPrefixes) {
                    if (fname.startsWith(prefix)) {
                        return new File(directory, item);
                    }
                }
            }
        }
        return null; // if not found
    }

    public static Uri findCoverUri(String location, String path) {
        File coverFile = AlbumArtUtils.findCoverFile(new File(location), path);
        if (coverFile != null) {
            return Uri.fromFile(coverFile);
        }
        return null;
    }

    /**
     * Updates the track cache first, then the cover entry keyed by the track's album (Track.genre)
     * and artist, as the Albums page loads it.
     */
    public static void cacheTrack(Track track) {
        App.getInstance().getCoverProvider().evict(track);
        App.getInstance().getImageProvider().evict(track.genre, track.artist);
    }

    public static Bitmap decodeBitmap(com.bumptech.glide.RequestManager loader, Uri uri, int seed) {
        return CoverLoader.loadBitmap(loader, uri, seed);
    }

    public static Bitmap decodeBitmap(com.bumptech.glide.RequestManager loader, byte[] bytes, int seed) {
        return CoverLoader.loadBitmap(loader, bytes, seed);
    }

    public static Bitmap decodeBitmap(Uri uri, int seed) {
        return decodeBitmap(Glide.with(App.getInstance()), uri, seed);
    }

    public static Bitmap decodeBitmap(byte[] bytes, int seed) {
        return decodeBitmap(Glide.with(App.getInstance()), bytes, seed);
    }

    public static Bitmap decodeBitmap(String trackPath, String location, com.bumptech.glide.RequestManager loader, RequestOptions imageOpts) {
        return CoverLoader.loadBitmap(loader, findCoverUri(trackPath, location), imageOpts);
    }

    public static byte[] getArtwork(String path) {
        return AlbumArtUtils.readTagArtwork(path);
    }

    /**
     * Returns the first non-empty picture. Returns null when there is no tag or no usable picture,
     * and emptyBytes when reading fails, including seven OutOfMemoryErrors in a row.
     */
    public static byte[] extractArtwork(Tag tag) {
        byte[] result = null;
        boolean mismatch = false;
        if (tag != null) {
            int tryNumber = 7;
            Artwork art;
            byte[] artwork;
            // Only OutOfMemoryError is retried, up to seven attempts; any other failure stops the
            // loop at once.
            while (tryNumber-- > 0) {
                mismatch = true;
                try {
                    art = tag.getFirstArtwork();
                    artwork = art != null ? art.getBinaryData() : null;
                    if (artwork != null && artwork.length > 0) {
                        return artwork;
                    }
                    return null;
                } catch (OutOfMemoryError e) {
                    // try again
                } catch (Throwable e) {
                    break;
                }
            }
        }

        return mismatch ? emptyBytes : result;
    }

    public static Bitmap decodeBitmap(String path, int sample) {
        byte[] data = getArtwork(path);
        if (data != null) return decodeBitmap(data, sample);
        return null;
    }


}
