/*
 * Keeps the app's own SQLite tables of playlists, playlist entries, per-track favorite and play
 * data and versioned strings, and reads the device media library through the content resolver to
 * build track lists, albums, artists, genres and folder trees. Local rows name a track by path
 * plus duration; to show them, fillIds matches the paths to media-library ids and queryTracks
 * loads full tracks, building its selection from a QueryParams and an optional SongFilter. The
 * single instance comes from getInstance; its constructor opens the writable database, which runs
 * onCreate or onUpgrade, then moves old comma-separated playlist id lists into the entry table.
 * The static flags storageReady and playlistsMigrated are state shared by every call.
 */
package mr.dzianis.music_player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.collection.LongSparseArray;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import mr.dzianis.music_player.adapter.AlbumEntry;
import mr.dzianis.music_player.adapter.ArtistEntry;
import mr.dzianis.music_player.adapter.FolderEntry;
import mr.dzianis.music_player.adapter.GenreEntry;
import mr.dzianis.music_player.adapter.PlaylistItem;
import mr.dzianis.music_player.track.NameSize;
import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.AlbumKey;
import mr.dzianis.music_player.track.key.ArtistKey;
import mr.dzianis.music_player.track.key.FolderKey;
import mr.dzianis.music_player.track.key.GenreKey;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.KeyRegistry;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.DurationReader;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.IgnoreList;
import mr.dzianis.music_player.util.Logger;
import mr.dzianis.music_player.util.StringUtils;
import mr.dzianis.music_player.util.UiHelper;

/**
 * Playlist ids follow one scheme, as paired in getAllPlaylistItems: 0 is All songs, 1 Favorites, 2
 * Most played, 3 Recently played and 4 Recently added. Rows 0 to 10 of tpls2 are created empty at
 * setup and user playlists get ids above 10. Favorites, Most played and Recently played read txps,
 * user playlists read tps, and All songs and Recently added come straight from the media library.
 */
public class MusicDatabase extends SQLiteOpenHelper {
    /**
     * Result of the latest read-permission check, refreshed by isStorageMissing and
     * reportStorageMissing; loadGenres, getFolderNodes, getAlbumSongs and migratePlaylistEntries
     * read it without checking again, so they rely on an earlier check having run.
     */
    private static boolean storageReady = true;
    /**
     * Becomes true once no old-format playlist list is left, after which ensureMigrated and
     * ensureMigrationDone skip the scan of tpls2; it stays false after a failed migration, so the
     * next caller tries again.
     */
    private static boolean playlistsMigrated;
    private static final Object lock = new Object();
    /**
     * Written once under lock by getInstance; volatile so a thread reading it outside the lock
     * sees the fully built object.
     */
    private static volatile MusicDatabase instance = null;
    private static final Comparator<PlaylistItem> playlistOrder = new PlaylistComparator();
    private static final String[] fileColumns = {"_id", "duration", "date_added", "date_modified"};
    private static final String[] idColumn = {"_id"};
    /**
     * Shared templates for queryTracks, with limit -1 meaning no limit: filteredQuery adds the
     * minimum-duration condition even to id lists, plainQuery adds it only when no ids are given,
     * and excludingQuery turns the id list into NOT IN. Callers take copy() before setting ids or
     * limits, so the shared templates keep their values.
     */
    private static final QueryParams filteredQuery = new QueryParams(-1, true, false, false);
    private static final QueryParams plainQuery = new QueryParams(-1, false, false, false);
    private static final QueryParams excludingQuery = new QueryParams(-1, true, false, true);
    /**
     * readTrackList finds each column by name, so the order here does not matter, but it expects
     * each of these columns to be present.
     */
    private static final String[] songColumns = {"_id", "title", "artist", "duration", "album", "album_id", "track",
            "date_added", "date_modified", "_data", "year"};
    /**
     * Membership rows across all genres: loadGenres counts per genre from it, queryGenreTracks
     * reads the audio ids of one genre and logDatabaseDiagnostics probes it.
     */
    private static final Uri genreMembersUri = Uri.parse("content://media/external/audio/genres/all/members");
    private static final String[] genreColumns = {"_id", "name"};
    private static final String[] genreMapColumns = {"audio_id", "genre_id"};
    private static final String[] trackColumns = {"_id", "_data", "duration"};
    private static final String[] memberColumns = {"audio_id", "is_music"};
    private static final String[] dataColumn = {"_data"};
    private static final Comparator<FolderCount> folderCountOrder = new FolderCountPathComparator();
    private static final Comparator<FolderEntry> folderEntryOrder = new FolderPathComparator();
    private static final Comparator<NameSize> nameSizeOrder = new EntryNameComparator();
    private static final String[] albumIdColumns = {"album_id", "_data", "album", "artist"};
    private static final String[] albumIdColumnsWithArtist;
    private static final String[] albumColumns;
    private static final String[] albumColumnsWithArtist;
    private static final Comparator<AlbumEntry> albumPrimaryOrder;
    private static final Comparator<AlbumEntry> albumSecondaryOrder;
    private static final String[] artistColumns;
    private static final Comparator<ArtistEntry> artistOrder;
    private static String idPrefix;
    private static boolean defaultFlag;
    private static final String[] genreListColumns;
    private static final String[] scanColumns;
    private static final String[] scanColumnsWithGenre;
    /**
     * fillIds reads these by position, index 0 as the media id and index 1 as the path.
     */
    private final String[] idPathColumns = {"_id", "_data"};
    private final Context context;

    static {
        // Each album projection and the scan projection get a twin with one column appended;
        // loadAlbums falls back to the plain album projection when the provider rejects
        // album_artist, and logDatabaseDiagnostics queries the genre twin of the scan list.
        String[] base = albumIdColumns;
        albumIdColumnsWithArtist = Arrays.copyOf(base, base.length + 1);
        albumIdColumnsWithArtist[albumIdColumnsWithArtist.length - 1] = "album_artist";
        albumColumns = new String[]{"_data", "album", "artist"};
        albumColumnsWithArtist = Arrays.copyOf(albumColumns, albumColumns.length + 1);
        albumColumnsWithArtist[albumColumnsWithArtist.length - 1] = "album_artist";
        albumPrimaryOrder = new AlbumComparator();
        albumSecondaryOrder = new AlbumArtistComparator();
        artistColumns = new String[]{"artist_id", "_data", "artist", "album_id"};
        artistOrder = new ArtistNameComparator();
        idPrefix = "_id=";
        defaultFlag = true;
        genreListColumns = new String[]{"_id", "name"};
        scanColumns = new String[]{"_data", "date_added", "date_modified", "_display_name", "_size", "duration",
                "title", "album", "artist", "album_artist", "track", "year", "album_id"};
        scanColumnsWithGenre = Arrays.copyOf(scanColumns, scanColumns.length + 1);
        scanColumnsWithGenre[scanColumnsWithGenre.length - 1] = "genre_id";
    }

    // Конструктор БД
    private MusicDatabase(Context context) {
        // Database MyDB at schema version 5; raising the version makes SQLiteOpenHelper call
        // onUpgrade with the stored old version.
        super(context.getApplicationContext(), "MyDB", null, 5);
        this.context = context.getApplicationContext();
        // Opening the writable database here runs onCreate or onUpgrade at construction, before
        // any table is read.
        SQLiteDatabase db = getWritableDatabase();
        onReady();
        // The permission check refreshes storageReady before the migration, since
        // migratePlaylistEntries gives up when storageReady is false; its return value is not
        // needed here.
        isStorageMissing();
        ensureMigrated(db);
    }

    /**
     * Groups media rows above the minimum duration by artist_id and counts tracks per artist,
     * listing each artist once in the order first met and then sorting with artistOrder. The
     * folder test against the ignore list runs only when that list has entries.
     */
    private List<ArtistEntry> queryArtists() {
        List<ArtistEntry> result = new ArrayList<>();
        if (reportStorageMissing()) {
            return result;
        }
        String sel = getMinDurationSelection();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistColumns, sel,
                null, null);
        LongSparseArray artistMap = new LongSparseArray<>();
        if (c != null) {
            if (c.moveToFirst()) {
                int idIdx = c.getColumnIndex("artist_id");
                int pathIdx = c.getColumnIndex("_data");
                int artistIdx = c.getColumnIndex("artist");
                c.getColumnIndex("album_id");
                boolean hasIgnored = IgnoreList.getInstance().hasEntries();
                // Without a _data column nothing is read and the list stays empty.
                if (pathIdx > -1) {
                    do {
                        if (!hasIgnored || getVisibleParentFolder(c.getString(pathIdx)) != null) {
                            long id = c.getLong(idIdx);
                            ArtistEntry entry = (ArtistEntry) artistMap.get(id);
                            if (entry == null) {
                                String name = c.getString(artistIdx);
                                if (name == null) {
                                    // Inside the do-while, continue jumps to the moveToNext
                                    // condition, so a row with no artist name is skipped; a later
                                    // row with the same id and a name can still create the entry.
                                    continue;
                                }
                                entry = new ArtistEntry(id, StringUtils.intern(name), -1, 0);
                                artistMap.put(id, entry);
                                result.add(entry);
                            }
                            entry.count++;
                        }
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        Collections.sort(result, artistOrder);
        return result;
    }

    // Треки, добавленные за последние 14 дней
    private List<Track> queryRecentlyAdded() {
        System.currentTimeMillis();
        // date_added is in seconds, so the cutoff is the current time in seconds minus 1209600,
        // which is 14 × 86400. Results come newest first, ties broken by case-insensitive title.
        String sel = getMinDurationSelection() + " AND date_added>" + (System.currentTimeMillis() / 1000L - 1209600L);
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, sel,
                null, "date_added DESC,title COLLATE NOCASE");
        List<Track> result = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // A limit of 0 makes readTrackList read every row; true applies the ignore list.
                result = readTrackList(c, true, null, 0);
            }
            c.close();
        }
        return result == null ? Collections.<Track>emptyList() : result;
    }

    // Проверка доступа к памяти
    private boolean isStorageMissing() {
        // The assignment inside the expression stores the fresh result in storageReady as a side
        // effect of the test.
        return !(storageReady = PermissionUtil.hasReadStoragePermission(context));
    }

    // Проверка доступа к памяти с сообщением пользователю
    private boolean reportStorageMissing() {
        // Same check and side effect as isStorageMissing, plus a message to the user when access
        // is missing.
        if (!(storageReady = PermissionUtil.hasReadStoragePermission(context))) {
            UiHelper.showPermissionMessage(context);
            return true;
        }
        return false;
    }

    /**
     * Static route into the private anySelectedExists for callers outside the instance.
     */
    static boolean checkExisting(MusicDatabase database, List<ImportablePlaylist> playlists, boolean[] checked) {
        return database.anySelectedExists(playlists, checked);
    }

    /**
     * True for user playlists and Favorites; Most played, Recently played and the media-only lists
     * give false.
     */
    public static boolean isEditableId(long id) {
        return isUserPlaylistId(id) || id == 1L;
    }

    public static boolean isCounterId(long id) {
        return isCounterPlaylistId(id);
    }

    /**
     * True for ids 1, 2 and 3 and for every id above 10; 0 and 4, whose content comes straight
     * from the media library, give false.
     */
    public static boolean isBuiltinId(long id) {
        return isUserPlaylistId(id) || id == 1L || id == 2L || id == 3L;
    }

    /**
     * Runs the move of old id lists during upgrade and records the outcome in playlistsMigrated; a
     * failure only shows a warning, so the upgrade itself goes on.
     */
    private void verifyPlaylistMigration(SQLiteDatabase db) {
        if (!(playlistsMigrated = migratePlaylistEntries(db))) {
            showTransformError();
        }
    }

    /**
     * Counts txps rows whose given column is above 0; the column name is joined into the SQL, so
     * callers pass one of the fixed column names. Gives 0 if no row comes back.
     */
    private int countTxpsWith(String column) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM txps WHERE " + column + ">0", null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /**
     * Returns the track's folder, with its trailing slash, when that folder is not on the ignore
     * list; null for an ignored folder and for a path without any slash.
     */
    private String getVisibleParentFolder(String path) {
        String folder = parentFolder(path);
        if (folder != null && !IgnoreList.getInstance().contains(folder)) {
            return folder;
        }
        return null;
    }

    // Сброс столбца статистики
    private boolean resetTxpsColumn(String column) {
        // Sets the column to 0 in every txps row without deleting rows, so the other values kept
        // there survive; any error gives false.
        try {
            getWritableDatabase().execSQL("UPDATE txps SET " + column + "=0");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private String parentFolder(String path) {
        if (path != null) {
            // 47 is the char code of '/', and the slash is kept in the result. Example:
            // /music/a/song.mp3 gives /music/a/.
            int slash = path.lastIndexOf(47);
            if (slash > -1) {
                slash++;
                return path.substring(0, slash);
            }
        }
        return null;
    }

    // Удаление трека из всех плейлистов; -1, если счётчики плейлистов обновлены
    private int removeFromPlaylists(String path) {
        // Returns 0 when the path is in no playlist, 1 when a database error rolled the change
        // back, and -1 after entries were deleted and the affected playlists' counters rewritten;
        // deleteTrack tests only for -1.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[1];
        int result = 0;
        args[0] = path;
        // GROUP BY yields each playlist holding the path once; their ids are joined into a comma
        // list for the IN clause below.
        Cursor c = db.rawQuery("SELECT tpsc1 FROM tps WHERE tpsc2=? GROUP BY tpsc1", args);
        StringBuilder ids = new StringBuilder();
        while (c.moveToNext()) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(c.getLong(0));
        }
        c.close();
        if (ids.length() < 1) {
            return 0;
        }
        db.beginTransaction();
        int updated;
        try {
            if (db.delete("tps", "tpsc2=?", args) > 0) {
                // A playlist left without rows gets none in the recount below, so each is first set to 0.
                for (String id : ids.toString().split(",")) {
                    db.execSQL("UPDATE tpls2 SET cp2sa=0,cp2d=0 WHERE id=?", new Object[]{id});
                    result = -1;
                }
                // The ids come from SQLite integers, so the IN list holds only digits and commas.
                Cursor c1 = db.rawQuery("SELECT tpsc1, COUNT(tpsc1), SUM(tpsc3) FROM tps WHERE tpsc1 IN ("
                        + ids.toString() + ") GROUP BY tpsc1", null);
                if (c1.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    String[] idArg = {"0"};
                    updated = 0;
                    while (c1.moveToNext()) {
                        values.clear();
                        values.put("cp2sa", Integer.valueOf(c1.getInt(1)));
                        // cp2d is kept in whole seconds: for entries of 180000 and 240000 the sum
                        // 420000 is stored as 420, and cp2sa as 2.
                        values.put("cp2d", Long.valueOf(c1.getLong(2) / 1000L));
                        idArg[0] = c1.getString(0);
                        db.update("tpls2", values, "id=?", idArg);
                        updated++;
                    }
                } else {
                    updated = 0;
                }
                c1.close();
            } else {
                updated = 0;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            return 1;
        } finally {
            db.endTransaction();
        }
        // If the recount updated rows the answer is -1; otherwise result carries -1 from the
        // zeroing loop, or 0 when the delete removed nothing.
        return updated > 0 ? -1 : result;
    }

    private void showTransformError() {
        UiHelper.showWarning(context.getString(R.string.t_failed_s, "to transform playlists"));
    }

    /**
     * Counts txps rows with a nonzero txpsc3, the column recordPlay stamps with the play time;
     * countPlayCounts does the same for txpsc4, the play counter.
     */
    private int countLastPlayed() {
        return countTxpsWith("txpsc3");
    }

    private int countPlayCounts() {
        return countTxpsWith("txpsc4");
    }

    /**
     * queryTracks turns the filter into an artist_id condition next to the minimum-duration one
     * and applies the ignore list.
     */
    private List<Track> queryArtistTracks(long artistId) {
        return queryTracks(filteredQuery, new ArtistFilter(artistId, ""));
    }

    // Запрос по жанру; -2 — треки без жанра
    private List<Track> queryGenreTracks(long genreId) {
        if (reportStorageMissing()) {
            return Collections.emptyList();
        }
        ContentResolver cr = context.getContentResolver();
        System.nanoTime();
        // The no-genre case puts a subquery against audio_genres_map into the selection itself;
        // readTrackList then drops tracks in ignored folders.
        if (genreId == -2L) {
            String sel = getMinDurationSelection() + " AND _id NOT IN (SELECT audio_id FROM audio_genres_map)";
            Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, sel, null, null);
            System.nanoTime();
            List<Track> tracks = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    tracks = readTrackList(c, true, null, -1);
                }
                c.close();
            }
            if (tracks == null) {
                return Collections.emptyList();
            }
            return tracks;
        }
        // Other genres are read from the membership rows limited to library song ids, so tracks
        // that are too short or in ignored folders are left out before any full track is loaded.
        SongIdList songs = getLibrarySongIds();
        System.nanoTime();
        List<Long> songIds = new ArrayList<>();
        String[] proj = {"audio_id"};
        String sel = "genre_id=" + genreId + " AND audio_id IN (" + songs.ids + ")";
        Cursor c = cr.query(genreMembersUri, proj, sel, null, null);
        System.nanoTime();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    songIds.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        System.nanoTime();
        if (songIds.isEmpty()) {
            return Collections.emptyList();
        }
        // getTracks queries the ids without the minimum-duration condition, as the ids were
        // already filtered above.
        return getTracks(StringUtils.joinIds(songIds));
    }

    private PlaylistStats getPlaylistStats(long id) {
        return queryPlaylistStats(id);
    }

    /**
     * Favorites are rows with a positive txpsc2, the time they were marked, newest first;
     * readTrackLimitedList keeps that order and applies no count limit here.
     */
    private List<Track> queryFavorites() {
        Cursor c = getReadableDatabase()
                .rawQuery("SELECT txpsc1,txpsc5 FROM txps WHERE txpsc2>0 ORDER BY txpsc2 DESC", null);
        List<Track> result = readTrackLimitedList(c, -1);
        c.close();
        return result;
    }

    /**
     * Takes the 200 most recently played rows and keeps up to 100 tracks, since rows whose paths
     * no longer resolve to a media id drop out on the way.
     */
    private List<Track> queryRecentlyPlayed() {
        Cursor c = getReadableDatabase()
                .rawQuery("SELECT txpsc1,txpsc5,txpsc3 FROM txps WHERE txpsc3>0 ORDER BY txpsc3 DESC LIMIT 200", null);
        List<Track> result = readTrackLimitedList(c, 100);
        c.close();
        return result;
    }

    /**
     * Ordered by play count, with the latest play time breaking ties.
     */
    private List<Track> queryMostPlayed() {
        Cursor c = getReadableDatabase()
                .rawQuery("SELECT txpsc1,txpsc5,txpsc4 FROM txps WHERE txpsc4>0 ORDER BY txpsc4 DESC, txpsc3 DESC LIMIT 200",
                        null);
        List<Track> result = readTrackLimitedList(c, 100);
        // The cursor sits past its end after readTrackLimitedList; copyLongColumn moves by
        // position from row 0, so it can still read the count column into each track's playCount
        // before the cursor is closed.
        copyLongColumn(c, result, 0, 2);
        c.close();
        return result;
    }

    /**
     * Recently added is the built-in list read only from the media library, so the permission
     * check with its message happens here.
     */
    private List<Track> queryRecentlyAddedChecked() {
        if (reportStorageMissing()) {
            return Collections.emptyList();
        }
        return queryRecentlyAdded();
    }

    // Идентификаторы треков вне игнорируемых папок
    private SongIdList getLibrarySongIds() {
        // Also returns how many ids were joined; loadGenres uses that count to find tracks without
        // a genre.
        System.nanoTime();
        if (reportStorageMissing()) {
            return new SongIdList();
        }
        System.nanoTime();
        String sel = getMinDurationSelection();
        ContentResolver cr = context.getContentResolver();
        String[] proj = {"_id", "_data"};
        System.nanoTime();
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, sel, null, null);
        System.nanoTime();
        StringBuilder ids = null;
        SongIdList result = new SongIdList();
        if (c != null) {
            if (c.moveToFirst()) {
                // Seven characters per id is only a starting size for the builder; it grows as
                // needed.
                ids = new StringBuilder(c.getCount() * 7);
                int idIdx = c.getColumnIndex("_id");
                int pathIdx = c.getColumnIndex("_data");
                boolean first = true;
                do {
                    String path = c.getString(pathIdx);
                    // Rows with an empty path are neither listed nor counted, and continue moves
                    // on to the next row.
                    if (path != null && !path.isEmpty()) {
                        int slash = path.lastIndexOf(47);
                        if (slash > -1) {
                            String folder = path.substring(0, slash + 1);
                            if (IgnoreList.getInstance().contains(folder)) {
                                continue;
                            }
                        }
                        result.count++;
                        if (!first) {
                            ids.append(',');
                        } else {
                            first = false;
                        }
                        ids.append(c.getLong(idIdx));
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        // When nothing is counted, ids stays the empty string SongIdList starts with.
        if (ids != null && result.count > 0) {
            result.ids = ids.toString();
        }
        return result;
    }

    private List<String> getPlaylistNames() {
        List<String> names = new ArrayList<>();
        // Names of user playlists only, used by anySelectedExists to spot import titles already
        // taken.
        Cursor c = getReadableDatabase().rawQuery("SELECT cp2t FROM tpls2 WHERE id>10", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    // Условие минимальной длительности
    private String getMinDurationSelection() {
        // Math.max keeps the bound at 0 or more, so zero-length rows are always excluded. Example:
        // a minimum of 30000 ms gives duration>29999, which admits exactly 30000.
        return "duration>" + Math.max(0, AppPrefs.getMinDurationMs() - 1);
    }

    public boolean deletePlaylist(long id) {
        // Deletes the row and the playlist's tps entries in one transaction.
        return clearPlaylistWith(id, "DELETE FROM tpls2 WHERE id=" + id, new Object[0]);
    }

    public boolean clear(long id) {
        // Built-in lists: Favorites loses its marks, Most and Recently played their statistics.
        if (!isUserPlaylistId(id)) {
            return id == 1L ? resetTxpsColumn("txpsc2") : resetStatsFor(id);
        }
        // A user playlist keeps its row and name; only its counters and tps entries are cleared.
        // Built-in ids other than 1, 2 and 3 give false through resetStatsFor.
        return clearPlaylistWith(id, "UPDATE tpls2 SET cp2sa=0,cp2d=0 WHERE id=?", new Object[]{id});
    }

    /** Runs the statement on the playlist's row and drops its tracks, in one transaction. */
    private boolean clearPlaylistWith(long id, String sql, Object[] args) {
        // Any error rolls back both steps and returns false.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            clearPlaylistTracks(db, id);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Looks for a media-library row whose _data equals the path exactly; a null cursor counts as
     * not found.
     */
    public boolean pathExists(String path) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] args = new String[1];
        boolean found = false;
        args[0] = path;
        Cursor c = cr.query(uri, idColumn, "_data=?", args, null);
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                found = true;
            }
            c.close();
        }
        return found;
    }

    /**
     * Fills txps rows whose stored duration is 0 with the media library's duration, for files that
     * still exist; LIMIT -1 in SQLite means no limit.
     */
    public void fixMissingDurations() {
        String[] paths = DurationFixer.findZeroDurationPaths(getReadableDatabase(), -1);
        DurationFixer.updateDurations(context, getWritableDatabase(), paths);
    }

    // При создании БД
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The code stores the playlist name in cp2t, the old comma list of media ids in cp2s, the
        // entry count and total seconds in cp2sa and cp2d, and a status in cp2st that defaults to
        // -1.
        db.execSQL("CREATE TABLE tpls2 ( id INTEGER PRIMARY KEY, cp2t TEXT, cp2s TEXT NOT NULL DEFAULT '', cp2sa INTEGER DEFAULT 0, cp2d INTEGER DEFAULT 0, cp2st INTEGER DEFAULT -1)");
        createDefaultPlaylists(db);
        // ciw is UNIQUE, so the INSERT OR REPLACE in putStoredString overwrites the value kept for
        // an id.
        db.execSQL("CREATE TABLE tsw (ciw INTEGER UNIQUE, csw TEXT, cvw INTEGER)");
        createTpsTable(db);
        createTxpsTable(db);
    }

    // При обновлении БД
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: each runs for every older stored version, in order. Upgrading from
        // 3 creates tps and moves the old lists into it, then creates txps and renumbers;
        // renumbering must come after the move because it rewrites tps ids too.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE tsw ADD COLUMN cvw INTEGER;");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE tpls2 ADD COLUMN cp2st INTEGER DEFAULT -1;");
        }
        if (oldVersion < 4) {
            createTpsTable(db);
            verifyPlaylistMigration(db);
        }
        if (oldVersion < 5) {
            createTxpsTable(db);
            renumberPlaylists(db);
        }
    }

    static void runImport(MusicDatabase database, List<ImportablePlaylist> playlists, boolean[] checked,
            boolean overwrite, Runnable runnable) {
        database.importSelected(playlists, checked, overwrite, runnable);
    }

    /**
     * Sums the millisecond durations first and divides once: two tracks of 1500 give 3 seconds,
     * where dividing each would give 2.
     */
    private long totalDurationSeconds(List<Track> tracks) {
        long total = 0L;
        for (Track track : tracks) {
            total += track.duration;
        }
        return total / 1000L;
    }

    /**
     * Same sum as totalDurationSeconds, for import entries.
     */
    private long totalInfoDurationSeconds(List<TrackInfo> infos) {
        long total = 0L;
        for (TrackInfo info : infos) {
            total += info.duration;
        }
        return total / 1000L;
    }

    // Сдвиг пользовательских плейлистов за пределы встроенных идентификаторов
    private void renumberPlaylists(SQLiteDatabase db) {
        // Moves every playlist above 0 up by 10 and its tps entries with it, then fills the freed
        // ids 0 to 10 with empty built-in rows.
        db.beginTransaction();
        // A row 0 left in place would clash with the id 0 that createDefaultPlaylists inserts.
        db.execSQL("DELETE FROM tpls2 WHERE id=0");
        // Highest id first, so the target id+10 is never still held by a row waiting to move: with
        // ids 1 to 12, moving 1 first would hit the existing 11.
        Cursor c = db.rawQuery("SELECT id FROM tpls2 WHERE id>0 ORDER BY id DESC", null);
        Object[] values = new Object[2];
        values[1] = values[0] = 0L;
        while (c.moveToNext()) {
            long id = c.getLong(0);
            values[0] = 10L + id;
            values[1] = id;
            db.execSQL("UPDATE tpls2 SET id=? WHERE id=?", values);
            db.execSQL("UPDATE tps SET tpsc1=? WHERE tpsc1=?", values);
        }
        c.close();
        createDefaultPlaylists(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private PlaylistStats queryPlaylistStats(long id) {
        String sql = "SELECT COUNT(tpsc3), SUM(tpsc3) FROM tps WHERE tpsc1=" + id;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        // An aggregate without GROUP BY returns one row, so stats is built even for a playlist
        // with no entries, with count 0.
        PlaylistStats stats = c.moveToFirst() ? new PlaylistStats(c.getInt(0), c.getLong(1)) : null;
        c.close();
        return stats;
    }

    // Встроенные плейлисты
    private GroupKey getBuiltinPlaylist(long id) {
        // Maps ids 1 to 4 to their list loaders; any other id, including 0, gives null so the
        // caller treats it as a user playlist or All songs.
        int builtinId = (int) id;
        if (builtinId != 1) {
            if (builtinId != 2) {
                if (builtinId != 3) {
                    if (builtinId != 4) {
                        return null;
                    }
                    return new GroupKey(id, AppPrefs.titleRecentlyAdded, queryRecentlyAddedChecked());
                }
                return new GroupKey(id, AppPrefs.titleRecentlyPlayed, queryRecentlyPlayed());
            }
            return new GroupKey(id, AppPrefs.titleMostPlayed, queryMostPlayed());
        }
        return new GroupKey(id, AppPrefs.titleFavorites, queryFavorites());
    }

    private String getPlaylistSongIds(long id) {
        return getPlaylistIds(id, null, true);
    }

    /**
     * Probes two media-library queries and logs their row and column counts and elapsed
     * milliseconds, writing crsh when a query threw and null when it gave no cursor. The check
     * passes when the genre query returns no rows or has every column of scanColumnsWithGenre; the
     * outcome is stored with AppPrefs.setDbCheckPassed and reported through Logger.logException,
     * which receives an exception object without anything being thrown.
     */
    final void logDatabaseDiagnostics() {
        ContentResolver cr = context.getContentResolver();
        StringBuilder out = new StringBuilder();
        long start0 = System.currentTimeMillis();
        Cursor genres = null;
        Cursor unmapped;
        boolean crashed0;
        try {
            // First probe: library tracks with no row in audio_genres_map, asked for the full scan
            // projection.
            String sel = "_id NOT IN (" + "SELECT audio_id FROM audio_genres_map" + ")";
            unmapped = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scanColumns, sel, null, null);
            crashed0 = false;
        } catch (Throwable e) {
            Logger.logException(e);
            unmapped = null;
            crashed0 = true;
        }
        if (unmapped != null) {
            out.append("c0:");
            out.append(unmapped.getCount());
            out.append(",cc0:");
            out.append(unmapped.getColumnCount());
            unmapped.close();
        } else {
            out.append(crashed0 ? "c0:crsh" : "c0:null");
        }
        out.append(", 0:");
        out.append(System.currentTimeMillis() - start0);
        long start1 = System.currentTimeMillis();
        out.append(",, ");
        boolean crashed;
        try {
            // Second probe: genre member rows asked for every scan column plus genre_id.
            genres = cr.query(genreMembersUri, scanColumnsWithGenre, null, null, null);
            crashed = false;
        } catch (Throwable e) {
            Logger.logException(e);
            crashed = true;
        }
        boolean ok;
        if (genres != null) {
            out.append("c:");
            out.append(genres.getCount());
            out.append(",cc:");
            out.append(genres.getColumnCount());
            ok = genres.getCount() == 0;
        } else {
            out.append(crashed ? "c:crsh" : "c:null");
            ok = false;
        }
        out.append(", 1:");
        out.append(System.currentTimeMillis() - start1);
        long start2 = System.currentTimeMillis();
        if (genres != null) {
            if (genres.moveToFirst()) {
                StringBuilder missing = new StringBuilder();
                boolean allPresent = true;
                for (String column : scanColumnsWithGenre) {
                    if (genres.getColumnIndex(column) < 0) {
                        missing.append(',');
                        missing.append(column);
                        allPresent = false;
                    }
                }
                if (allPresent) {
                    ok = true;
                } else {
                    out.append(", --- ");
                    out.append(missing.toString());
                    out.append(" ---");
                }
            }
            genres.close();
        }
        out.append(", 2:").append(System.currentTimeMillis() - start2);
        AppPrefs.setDbCheckPassed(ok);
        Logger.log(6, "EGt", out.toString());
        Logger.logException(ok ? new NullPointerException("okdb") : new SQLiteException("wrdb ---"));
    }

    private void startDbCheck() {
        // The diagnostics run on their own thread through DatabaseDiagnosticsTask, so queryTracks
        // does not wait for them.
        new Thread(new DatabaseDiagnosticsTask(this)).start();
    }

    /**
     * Clears play counts for Most played (2) or last-play times for Recently played (3); any other
     * id gives false.
     */
    public boolean resetStatsFor(long playlistId) {
        if (playlistId == 2L) {
            return resetPlayCounts();
        }
        if (playlistId == 3L) {
            return resetLastPlayed();
        }
        return false;
    }

    public List<GenreEntry> getGenres() {
        return loadGenres();
    }

    // Вывод альбомов
    public List<AlbumEntry> loadAlbums() {
        // Groups media rows into albums keyed by title plus album artist, counting tracks, then
        // sorts by the user's album sort setting. Rows with no album title, in an ignored folder,
        // or whose path has no slash are skipped.
        List<AlbumEntry> result = new ArrayList<>();
        if (reportStorageMissing()) {
            return result;
        }
        String sel = getMinDurationSelection();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c;
        try {
            // When the provider rejects the album_artist column the query is repeated without it,
            // and each album artist then falls back to the track artist.
            c = cr.query(uri, albumColumnsWithArtist, sel, null, null);
        } catch (SQLiteException e) {
            Logger.logException(e);
            e.printStackTrace();
            c = cr.query(uri, albumColumns, sel, null, null);
        }
        HashMap<String, AlbumEntry> map = new HashMap<>();
        if (c != null) {
            if (c.moveToFirst()) {
                int pathIdx = c.getColumnIndex("_data");
                int titleIdx = c.getColumnIndex("album");
                int artistIdx = c.getColumnIndex("artist");
                int albumArtistIdx = c.getColumnIndex("album_artist");
                if (pathIdx > -1) {
                    do {
                        if (getVisibleParentFolder(c.getString(pathIdx)) != null) {
                            String title = c.getString(titleIdx);
                            if (title != null) {
                                String artist = c.getString(artistIdx);
                                if (artist == null) {
                                    artist = "";
                                }
                                String albumArtist;
                                // An absent, null or empty album artist is replaced by the track
                                // artist, so albums without that tag group by artist.
                                if (albumArtistIdx > -1) {
                                    albumArtist = c.getString(albumArtistIdx);
                                } else {
                                    albumArtist = artist;
                                }
                                if (albumArtist == null || albumArtist.isEmpty()) {
                                    albumArtist = artist;
                                }
                                // The separator keeps title and artist apart in one map key: title
                                // A with artist B gives A||--//B.
                                String key = title + "||--//" + albumArtist;
                                AlbumEntry entry = map.get(key);
                                if (entry == null) {
                                    String internedTitle = StringUtils.intern(title);
                                    String internedArtist = StringUtils.intern(artist);
                                    String internedAlbumArtist = StringUtils.intern(albumArtist);
                                    entry = new AlbumEntry(KeyRegistry.combinedKey(internedTitle, internedAlbumArtist),
                                            internedTitle, internedArtist, internedAlbumArtist, 0, "");
                                    map.put(key, entry);
                                    result.add(entry);
                                }
                                entry.count++;
                            }
                        }
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        // Sort setting 0 picks albumPrimaryOrder, any other value albumSecondaryOrder.
        Collections.sort(result, AppPrefs.getSortAlbums() == 0 ? albumPrimaryOrder : albumSecondaryOrder);
        return result;
    }

    // Запрос жанров
    public List<GenreEntry> loadGenres() {
        // Counts library tracks per genre, adds an <unknown> entry for tracks counted under none,
        // and lists only genres with at least one library track, sorted by ByNameComparator. It
        // reads storageReady without a new check, so an earlier permission check must have run.
        List<GenreEntry> result = new ArrayList<>();
        if (!storageReady) {
            return result;
        }
        ContentResolver cr = context.getContentResolver();
        SongIdList songs = getLibrarySongIds();
        // The unbalanced parentheses form valid SQL only once the query builder wraps the
        // selection in parentheses; the result is a GROUP BY genre_id, giving one row with its
        // count per genre.
        String sel = "audio_id IN (" + songs.ids + ")) GROUP BY (genre_id";
        String[] proj = {"genre_id", "count(genre_id)"};
        LongSparseArray counts = null;
        Cursor c = cr.query(genreMembersUri, proj, sel, null, null);
        int total;
        if (c != null) {
            if (c.moveToFirst()) {
                counts = new LongSparseArray<>(c.getCount());
                total = 0;
                do {
                    int n = c.getInt(1);
                    total += n;
                    counts.put(c.getLong(0), n);
                } while (c.moveToNext());
            } else {
                total = 0;
            }
            c.close();
        } else {
            total = 0;
        }
        if (counts == null) {
            counts = new LongSparseArray<>();
        }
        Cursor genres = cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreListColumns, null, null, null);
        // Tracks not counted under any genre are listed under id -2, which queryGenreTracks reads
        // specially. Example: 120 library songs and genre counts summing to 100 give <unknown>
        // with 20.
        int unknown = songs.count - total;
        if (unknown > 0) {
            result.add(new GenreEntry(-2L, "<unknown>", unknown));
        }
        if (genres != null) {
            if (genres.moveToFirst()) {
                do {
                    String name = genres.getString(1);
                    if (name != null) {
                        long id = genres.getLong(0);
                        Integer count = (Integer) counts.get(id);
                        if (count == null) {
                            count = 0;
                        }
                        // Genres whose count is 0 after the library filter are left out.
                        if (count.intValue() > 0) {
                            result.add(new GenreEntry(id, name, count.intValue()));
                        }
                    } else {
                        counts.get(genres.getLong(0));
                    }
                } while (genres.moveToNext());
            }
            genres.close();
        }
        Collections.sort(result, new ByNameComparator(this));
        return result;
    }

    public GroupKey getPlaylist(long id) {
        return getPlaylistSnapshot(id, false);
    }

    // Точка доступа в БД
    public static MusicDatabase getInstance(Context context) {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from building two
        // instances. Only the application context is stored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MusicDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Треки, не входящие в плейлист
    public List<Track> queryPlaylistTracks(long id) {
        // The playlist's ids become a NOT IN list, and with excludingQuery the minimum duration
        // and the ignore list both apply. An empty id list makes queryTracks return the whole
        // library instead.
        QueryParams params = excludingQuery.copy();
        params.setIds(getPlaylistIdsChecked(id, false));
        return queryTracks(params, null);
    }

    public String getStoredString(long id) {
        System.currentTimeMillis();
        // Returns null when no row has this id.
        String sql = "SELECT csw FROM tsw WHERE ciw=" + id;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        String result = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return result;
    }

    private void createTxpsTable(SQLiteDatabase db) {
        // The code writes the track path to txpsc1 and its duration to txpsc5, which together
        // identify a row; txpsc2 gets the time a track was marked as favorite, txpsc3 the time of
        // its last play and txpsc4 its play count, each 0 when unset.
        db.execSQL("CREATE TABLE txps (txpsc1 TEXT NOT NULL, txpsc5 INTEGER NOT NULL, txpsc2 INTEGER NOT NULL DEFAULT 0, txpsc3 INTEGER NOT NULL DEFAULT 0, txpsc4 INTEGER NOT NULL DEFAULT 0)");
    }

    // Записи для встроенных плейлистов с id 0..10
    private void createDefaultPlaylists(SQLiteDatabase db) {
        Object[] values = {0};
        // Eleven rows with empty names, ids 0 to 10, keep those ids taken, so user playlists
        // inserted with automatic ids land above 10.
        for (int i = 0; i <= 10L; i++) {
            values[0] = i;
            db.execSQL("INSERT INTO tpls2 (id, cp2t) VALUES (?, '')", values);
        }
    }

    /**
     * Deletes the txps row for this path and duration; any error gives false.
     */
    private boolean removeTrackStats(Track track) {
        try {
            getWritableDatabase().delete("txps", "txpsc5=" + track.duration + " AND txpsc1=?",
                    new String[]{track.getPath()});
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public List<AlbumEntry> getAlbums() {
        return loadAlbums();
    }

    // Перенос старого формата плейлистов (список id) в таблицу tps
    private boolean migratePlaylistEntries(SQLiteDatabase db) {
        // Moves each playlist's old comma list of media ids from cp2s into tps rows, one per
        // track, and sets the playlist's counters; the media library supplies each track's path
        // and duration. It needs storage access, so it stops with false when storageReady is
        // false.
        if (!storageReady) {
            return false;
        }
        Cursor c = db.rawQuery("SELECT id,cp2s,cp2st FROM tpls2", null);
        ArrayList<PlaylistRow> rows = new ArrayList<>(c.getCount());
        while (c.moveToNext()) {
            String ids = c.getString(1);
            // cp2s is NOT NULL with default '', so rows that never had a list are skipped without
            // a null test.
            if (!ids.isEmpty()) {
                rows.add(new PlaylistRow(c.getLong(0), ids, c.getInt(2)));
            }
        }
        c.close();
        String[] proj = {"_id", "_data", "duration"};
        ArrayList<TrackInfo> infos = new ArrayList<>();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (PlaylistRow row : rows) {
                if (row.songIds != null && !row.songIds.isEmpty()) {
                    infos.clear();
                    String sel = "_id IN (" + row.songIds + ")";
                    Cursor c1 = context.getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, sel, null, null);
                    // Returning inside the try leaves the transaction unmarked, so finally rolls
                    // back every row inserted so far and the next call starts over.
                    if (c1 == null) {
                        return false;
                    }
                    while (c1.moveToNext()) {
                        infos.add(new TrackInfo(c1.getLong(0), c1.getString(1), c1.getLong(2)));
                    }
                    c1.close();
                    if (!infos.isEmpty()) {
                        // The provider returns rows in its own order; sorting by position in the
                        // stored list restores the playlist order, so a list 5,3 yields the entry
                        // for 5 before the one for 3.
                        sortInfosByIds(row.songIds, infos);
                        long total = 0L;
                        for (TrackInfo info : infos) {
                            fillTrackValues(values, row.id, info.path, info.duration);
                            if (db.insert("tps", null, values) == -1L) {
                                return false;
                            }
                            total += info.duration;
                        }
                        values.clear();
                        values.put("cp2sa", Integer.valueOf(infos.size()));
                        values.put("cp2d", Long.valueOf(total / 1000L));
                        db.update("tpls2", values, "id=" + row.id, null);
                    }
                }
            }
            // Emptying cp2s in every row marks the move as done for hasPendingTransform, committed
            // together with the new entries.
            values.clear();
            values.put("cp2s", "");
            db.update("tpls2", values, null, null);
            db.setTransactionSuccessful();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean isFavorite(Track track) {
        // A track with a negative id is answered false without a query.
        if (track.id < 0L) {
            return false;
        }
        Cursor c = getReadableDatabase()
                .rawQuery("SELECT txpsc2 FROM txps WHERE txpsc5=" + track.duration + " AND txpsc2>0 AND txpsc1=? LIMIT 1",
                        new String[]{track.getPath()});
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    public static boolean isSyncDisabled() {
        return AppPrefs.getFileMode() == 1 || AppPrefs.isShowAllFiles();
    }

    // Вывод всех плейлистов кроме выбранного
    public List<PlaylistItem> getPlaylistsExcept(long excludeId) {
        // Builds targets for copying tracks: Favorites first unless it is the excluded list, then
        // every user playlist but the excluded one; the other built-in lists are not offered.
        ensureMigrationDone();
        List<PlaylistItem> result = new ArrayList<>();
        if (excludeId != 1L) {
            result.add(new PlaylistItem(1L, AppPrefs.titleFavorites));
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT id,cp2t FROM tpls2 WHERE id>10", null);
        while (c.moveToNext()) {
            long playlistId = c.getLong(0);
            if (playlistId != excludeId) {
                result.add(new PlaylistItem(playlistId, c.getString(1)));
            }
        }
        c.close();
        // A sort failure is logged and the list is returned as it stands.
        try {
            Collections.sort(result, playlistOrder);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return result;
    }

    public boolean resetPlayCounts() {
        return resetTxpsColumn("txpsc4");
    }

    // Поиск треков с префиксом пути
    public NameSize[] findFilesWithPrefix(String prefix) {
        if (reportStorageMissing()) {
            return new NameSize[0];
        }
        String[] args = {prefix, prefix + "\uffff"};
        Cursor c = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_modified"},
                        "duration>0 AND _size>0 AND _data BETWEEN ? AND ?", args, "_data");
        if (c != null) {
            NameSize[] result = new NameSize[c.getCount()];
            int count;
            if (c.moveToFirst()) {
                int rounds = 2;
                while (true) {
                    int next = rounds - 1;
                    if (rounds <= 0) {
                        break;
                    }
                    int op = (Integer) RecentStack.select(1);
                    int index;
                    if (op != 1) {
                        if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                            index = 3;
                        } else {
                            index = 0;
                        }
                    } else if (RecentStack.getCurrentIndex() > 0) {
                        index = 2;
                    } else {
                        index = 0;
                    }
                    RecentStack.setCurrentIndex(index);
                    rounds = next;
                }
                count = 0;
                do {
                    result[count] = new NameSize(c.getString(0), c.getLong(1));
                    count++;
                } while (c.moveToNext());
            } else {
                count = 0;
            }
            c.close();
            NameSize[] trimmed;
            // The array is cut to the rows actually read.
            if (count < result.length) {
                trimmed = new NameSize[count];
                System.arraycopy(result, 0, trimmed, 0, count);
            } else {
                trimmed = result;
            }
            // The final order comes from nameSizeOrder rather than the query's _data order.
            Arrays.sort(trimmed, nameSizeOrder);
            return trimmed;
        }
        return new NameSize[0];
    }

    private boolean removeFromUserPlaylist(long id, List<Track> tracks) {
        // Deletes each track's entry by path and lowers the counters by the count and total
        // duration of the given tracks, from the totals read before the deletes. Example: 10
        // entries over 2400000 ms, removing two of 180000, leave 8 and 2040 seconds.
        PlaylistStats stats = getPlaylistStats(id);
        if (stats == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "tpsc1=" + id + " AND tpsc2=?";
            String[] args = {""};
            long removedDuration = 0L;
            for (Track track : tracks) {
                removedDuration += track.duration;
                args[0] = track.getPath();
                db.delete("tps", where, args);
            }
            ContentValues values = new ContentValues();
            values.put("cp2sa", Integer.valueOf(stats.count - tracks.size()));
            values.put("cp2d", Long.valueOf((stats.totalDuration - removedDuration) / 1000L));
            db.update("tpls2", values, "id=" + id, null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // Вывод папок с треками
    public List<String> getVisibleFolders(String rootDir) {
        // Folder paths from getFolderCounts, in its order, minus those on the ignore list.
        Set<String> ignored = IgnoreList.getInstance().getNames();
        List<FolderCount> counts = getFolderCounts(rootDir);
        List<String> result = new ArrayList<>();
        for (FolderCount folder : counts) {
            if (!ignored.contains(folder.path)) {
                result.add(folder.path);
            }
        }
        return result;
    }

    private void createTpsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tps (tpsc1 INTEGER NOT NULL, tpsc2 TEXT NOT NULL, tpsc3 INTEGER NOT NULL)");
    }

    /**
     * True while any row still holds an old comma list in cp2s.
     */
    private boolean hasPendingTransform(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT id FROM tpls2 WHERE cp2s!=''", null);
        boolean pending = c.getCount() > 0;
        c.close();
        return pending;
    }

    private boolean setTrackFavorite(Track track, boolean favorite) {
        return updateTrackFavorite(track.getPath(), track.duration, favorite);
    }

    private boolean updateTrackFavorite(String path, long duration, boolean favorite) {
        if (path != null && !path.isEmpty()) {
            // Marking stores the current time in seconds, which orders Favorites newest first;
            // unmarking stores 0 and keeps the row.
            long now = System.currentTimeMillis() / 1000L;
            long value = !favorite ? 0L : now;
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("txpsc2", Long.valueOf(value));
                // When no row matches path and duration, a new one is inserted with only the
                // favorite time set, so play data take their defaults of 0.
                if (db.update("txps", values, "txpsc5=" + duration + " AND txpsc1=?", new String[]{path}) == 0) {
                    values.put("txpsc1", path);
                    values.put("txpsc5", Long.valueOf(duration));
                    if (db.insert("txps", null, values) < 0L) {
                        return false;
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    public boolean resetLastPlayed() {
        return resetTxpsColumn("txpsc3");
    }

    private String buildFavoritesIds(long id, List<Track> tracks, boolean checkMissing) {
        // Only Favorites without extra tracks is handled; any other call throws.
        if (tracks != null || id != 1L) {
            throw new UnsupportedOperationException("unsupported operation");
        }
        Cursor c = getReadableDatabase()
                .rawQuery("SELECT txpsc1,txpsc5 FROM txps WHERE txpsc2>0 ORDER BY txpsc2 DESC", null);
        String ids = buildCursorIds(c, checkMissing);
        c.close();
        return ids;
    }

    public static boolean isCountingEnabled() {
        return AppPrefs.getFileMode() != 1 && !AppPrefs.isFoldersModeZero();
    }

    /**
     * Runs the migration only when some row still has an old list and records the result in
     * playlistsMigrated; nothing pending counts as done.
     */
    private boolean runPendingMigration(SQLiteDatabase db) {
        boolean done;
        if (hasPendingTransform(db) && !migratePlaylistEntries(db)) {
            done = false;
        } else {
            done = true;
        }
        playlistsMigrated = done;
        return done;
    }

    // Переключение отметки; 1 — отмечен, 0 — снят, -1 — ошибка
    public int toggleFavorite(Track track) {
        boolean favorite = !isFavorite(track);
        if (!updateTrackFavorite(track.getPath(), track.duration, favorite)) {
            return -1;
        }
        return favorite ? 1 : 0;
    }

    /**
     * Import form of createOrUpdatePlaylist taking TrackInfo entries; returns the playlist id, or
     * -1 when migration or writing failed.
     */
    private long createOrUpdateImportedPlaylist(String name, List<TrackInfo> infos, boolean replaceExisting) {
        boolean migrated = ensureMigrationDone();
        long result = -1L;
        if (!migrated) {
            return -1L;
        }
        ContentValues values = new ContentValues();
        values.put("cp2t", name);
        // Counters and a status of -1 are set only for a non-empty list; otherwise a new row takes
        // the column defaults and an updated row keeps its old counters.
        if (infos != null && !infos.isEmpty()) {
            values.put("cp2sa", Integer.valueOf(infos.size()));
            values.put("cp2d", Long.valueOf(totalInfoDurationSeconds(infos)));
            values.put("cp2st", Integer.valueOf(-1));
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long id;
            // With replaceExisting the first user playlist with the same name is updated and its
            // entries replaced below; without it, or with no match, a new row is inserted.
            if (replaceExisting) {
                Cursor c = db.rawQuery("SELECT id FROM tpls2 WHERE id>10 AND cp2t=? LIMIT 1", new String[]{name});
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    id = -1L;
                }
                c.close();
                if (id > -1L) {
                    db.update("tpls2", values, "id=" + id, null);
                }
            } else {
                id = -1L;
            }
            if (id < 0L) {
                id = db.insert("tpls2", null, values);
            }
            // db.insert gives -1 on failure, so entries are written only for a positive id;
            // clearFirst drops any old entries of a reused row.
            if (id > 0L && insertTrackInfos(db, id, infos, true)) {
                result = id;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public List<ArtistEntry> getArtists() {
        return queryArtists();
    }

    /**
     * Orders entries by their id's position in the comma list, mapping each id to its index and
     * handing the map to ItemOrderComparator; a non-numeric part of the list makes Long.parseLong
     * throw.
     */
    private void sortInfosByIds(String ids, List<TrackInfo> infos) {
        if (ids != null && !ids.isEmpty() && !infos.isEmpty()) {
            String[] split = ids.split(",");
            HashMap<Long, Integer> order = new HashMap<>(split.length);
            int index = 0;
            for (String id : split) {
                order.put(Long.parseLong(id), index);
                index++;
            }
            Collections.sort(infos, new ItemOrderComparator(this, order));
        }
    }

    /**
     * The flag short-circuits the check once a migration has succeeded.
     */
    private boolean ensureMigrated(SQLiteDatabase db) {
        return playlistsMigrated || runPendingMigration(db);
    }

    // Запись проигрывания трека
    public boolean recordPlay(String path, long duration) {
        // Raises the play count for this path and duration by one and stamps the play time in
        // seconds, inserting a row with count 1 when none exists. Example: a stored count of 4
        // becomes 5. The favorite column is left as it was.
        if (path != null && !path.isEmpty()) {
            long now = System.currentTimeMillis() / 1000L;
            String[] args = {path};
            try {
                SQLiteDatabase db = getWritableDatabase();
                // The duration is a long joined into the SQL while the path goes through a bound
                // argument, as in the other txps lookups.
                Cursor c = db.rawQuery("SELECT txpsc4 FROM txps WHERE txpsc5=" + duration + " AND txpsc1=?", args);
                long playCount = 1L;
                boolean insert;
                if (c.moveToFirst()) {
                    playCount = 1L + c.getLong(0);
                    insert = false;
                } else {
                    insert = true;
                }
                c.close();
                ContentValues values = new ContentValues();
                values.put("txpsc3", Long.valueOf(now));
                values.put("txpsc4", Long.valueOf(playCount));
                if (insert) {
                    values.put("txpsc1", path);
                    values.put("txpsc5", Long.valueOf(duration));
                    if (db.insert("txps", null, values) < 0L) {
                        return false;
                    }
                } else if (db.update("txps", values, "txpsc5=" + duration + " AND txpsc1=?", args) == 0) {
                    return false;
                }
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reloads a saved source: types 1 to 4 through fetchSource, type 0 as a strict playlist
     * snapshot. Null means the source has no tracks now or the type is unknown, and the caller
     * tries the next one.
     */
    private ItemKey resolveSource(ItemKey key) {
        int type = key.getType();
        if (type != 0) {
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                ItemKey source = fetchSource(key);
                if (!source.tracks.isEmpty()) {
                    return source;
                }
            }
        } else {
            ItemKey source = getPlaylistSnapshot(((GroupKey) key).groupId, true);
            if (source != null && !source.tracks.isEmpty()) {
                return source;
            }
        }
        return null;
    }

    public List<FolderCount> getFolderCounts(String rootDir) {
        return buildFolderCounts(rootDir, (List<String>) null);
    }

    private List<Track> getFolderTracks(String folder, boolean recursive) {
        return queryFolderTracks(folder, recursive);
    }

    private boolean ensureMigrationDone() {
        return playlistsMigrated || runPendingMigration(getWritableDatabase());
    }

    /**
     * Ids 1 to 4 come from getBuiltinPlaylist; a user id loads its stored entries as media ids;
     * anything else, and a user id with no row, falls back to All songs with id 0. With strict
     * set, a user playlist whose entries resolve to no ids, or an id that would fall back, gives
     * null instead.
     */
    private GroupKey getPlaylistSnapshot(long id, boolean strict) {
        if (isStorageMissing()) {
            return new GroupKey();
        }
        GroupKey builtin = getBuiltinPlaylist(id);
        if (builtin != null) {
            return builtin;
        }
        GroupKey key = new GroupKey();
        String ids;
        if (isUserPlaylistId(id)) {
            String sql = "SELECT id,cp2t,cp2s,cp2st FROM tpls2 WHERE id=" + id;
            Cursor c = getReadableDatabase().rawQuery(sql, null);
            if (c.moveToFirst()) {
                key.groupId = id;
                key.groupName = c.getString(1);
                ids = getPlaylistSongIds(id);
                key.status = c.getInt(3);
            } else {
                ids = null;
            }
            c.close();
            // An empty id string here means the playlist has no entries that resolve to library
            // tracks; strict mode clears the status and turns it into the null case.
            if (strict && ids != null && ids.isEmpty()) {
                key.status = -1;
                ids = null;
            }
        } else {
            ids = null;
        }
        // In strict mode only id 0 passes this fallback; a missing user playlist or any other id
        // gives null.
        if (ids == null) {
            if (id != 0L && strict) {
                return null;
            }
            key.groupId = 0L;
            key.groupName = AppPrefs.titleAllSongs;
        }
        // Null ids load the whole library; an empty string, reached only without strict, skips the
        // query and does not assign tracks here.
        if (ids == null || !ids.isEmpty()) {
            QueryParams params = plainQuery.copy();
            params.setIds(ids);
            // A negative status, the default from setup, keeps the order of the stored entries;
            // other statuses keep the provider's order.
            params.setSortByIds(key.status < 0);
            key.tracks = queryTracks(params, null);
        }
        return key;
    }

    /**
     * Tries the last played source, then the visible one, and finally builds All songs from the
     * whole library.
     */
    public ItemKey getStartupSource() {
        ItemKey key = resolveSource(AppPrefs.getPlaylistLastPlayed());
        if (key == null) {
            key = resolveSource(AppPrefs.getPlaylistVisible());
        }
        if (key == null) {
            key = new GroupKey(0L, AppPrefs.titleAllSongs);
            key.tracks = getTracks((String) null);
        }
        return key;
    }

    public List<Track> getGenreTracks(long genreId) {
        return queryGenreTracks(genreId);
    }

    /**
     * Zeroes one txps column for each track's path and duration in one transaction, reusing one
     * compiled statement; an error rolls all of them back and gives false.
     */
    private boolean resetColumnFor(List<Track> tracks, String column) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement("UPDATE txps SET " + column
                    + "=0 WHERE txpsc5=? AND txpsc1=?");
            for (Track track : tracks) {
                statement.clearBindings();
                statement.bindLong(1, track.duration);
                statement.bindString(2, track.getPath());
                statement.executeUpdateDelete();
            }
            statement.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * User playlists lose their tps entries; Favorites, Most played and Recently played lose the
     * value that puts a track in them. Ids 0, 4 and the other reserved ids give false.
     */
    public boolean removeFromPlaylist(long id, List<Track> tracks) {
        if (isUserPlaylistId(id)) {
            return removeFromUserPlaylist(id, tracks);
        }
        if (id == 1L) {
            return resetColumnFor(tracks, "txpsc2");
        }
        if (id == 2L) {
            return resetColumnFor(tracks, "txpsc4");
        }
        if (id == 3L) {
            return resetColumnFor(tracks, "txpsc3");
        }
        return false;
    }

    /**
     * Built-in titles, when asked for, come first in a fixed order, then user playlist names in
     * table order.
     */
    public List<String> getAllPlaylistNames(boolean withBuiltin) {
        ensureMigrationDone();
        List<String> result = new ArrayList<>();
        if (withBuiltin) {
            result.add(AppPrefs.titleAllSongs);
            result.add(AppPrefs.titleRecentlyAdded);
            result.add(AppPrefs.titleRecentlyPlayed);
            result.add(AppPrefs.titleMostPlayed);
            result.add(AppPrefs.titleFavorites);
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT cp2t FROM tpls2 WHERE id>10", null);
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * Number of tracks in Most played (2) or Recently played (3) by their txps rows; -1 for any
     * other id.
     */
    public int countStatsFor(long playlistId) {
        if (playlistId == 2L) {
            return countPlayCounts();
        }
        if (playlistId == 3L) {
            return countLastPlayed();
        }
        return -1;
    }

    public boolean trackExists(Track track) {
        return pathExists(track.getPath());
    }

    /**
     * Same ordering as sortInfosByIds, applied to tracks through ListOrderComparator.
     */
    private void sortTracksByIds(String ids, List<Track> tracks) {
        if (ids != null && !ids.isEmpty() && !tracks.isEmpty()) {
            String[] split = ids.split(",");
            HashMap<Long, Integer> order = new HashMap<>(split.length);
            int index = 0;
            for (String id : split) {
                order.put(Long.parseLong(id), index);
                index++;
            }
            Collections.sort(tracks, new ListOrderComparator(this, order));
        }
    }

    // Перенос значения столбца курсора в треки с совпадающим путём
    private void copyLongColumn(Cursor cursor, List<Track> tracks, int pathColumn, int valueColumn) {
        // Walks cursor rows and tracks together, both in the same order, tracks being a
        // subsequence of the rows: a row whose path matches the next unmatched track gives it the
        // value, other rows are passed over. Example: rows A, B, C and tracks A, C give A the
        // value of row 0 and C that of row 2.
        int size = tracks.size();
        int count = cursor.getCount();
        int matched = 0;
        for (int row = 0; row < count && matched < size && cursor.moveToPosition(row); row++) {
            String path = cursor.getString(pathColumn);
            if (tracks.get(matched).getPath().equals(path)) {
                tracks.get(matched).playCount = cursor.getLong(valueColumn);
                matched++;
            }
        }
    }

    /**
     * Loads the tracks for the key and hands the result to the playing service as its current key.
     */
    public ItemKey reloadSource(ItemKey key) {
        ItemKey source = fetchSource(key);
        ServiceMusic.getInstance().setCurrentKey(source, true);
        return source;
    }

    /**
     * Null or empty ids give the whole library, filtered by minimum duration and the ignore list;
     * a list of ids is fetched as given, without either filter.
     */
    public List<Track> getTracks(String ids) {
        QueryParams params = plainQuery.copy();
        params.setIds(ids);
        return queryTracks(params, null);
    }

    // Папки с числом треков; вложенные папки с тем же числом треков убираются
    public List<FolderCount> buildFolderCounts(String rootDir, List<String> extras) {
        if (reportStorageMissing()) {
            return Collections.emptyList();
        }
        Map<String, FolderCount> map = new HashMap<>();
        int lastCount = 0;
        String lastPath = null;
        String sel;
        String[] args;
        if (rootDir != null) {
            args = new String[]{rootDir, rootDir + "\uffff"};
            sel = "_data BETWEEN ? AND ?";
        } else {
            sel = null;
            args = null;
        }
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataColumn, sel,
                args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String dir = FileUtils.getParentDirOrNull(c.getString(0));
                if (dir == null) {
                    continue;
                }
                // The track is counted for its folder and for every upper directory
                // FileUtils.getGrandparentDir yields until it returns null. A count is therefore the
                // tracks in that folder and everything below it.
                do {
                    FolderCount existing = map.get(dir);
                    if (existing == null) {
                        dir = StringUtils.intern(dir);
                        map.put(dir, new FolderCount(dir, 1));
                    } else {
                        existing.trackCount++;
                    }
                    dir = FileUtils.getGrandparentDir(dir);
                } while (dir != null);
            }
            c.close();
        }
        // Extra folders with no tracks are added with count -1, so they still appear.
        if (extras != null) {
            for (String extra : extras) {
                if (!map.containsKey(extra)) {
                    String interned = StringUtils.intern(extra);
                    map.put(interned, new FolderCount(interned, -1));
                }
            }
        }
        List<FolderCount> result = new ArrayList<>(map.values());
        Collections.sort(result, folderCountOrder);
        int size = result.size();
        // Walks the sorted list from the end and drops a folder when the last kept path starts
        // with its path and has the same count, as each track it counts then lies in that deeper
        // folder. Example: /m/ with 5 and /m/a/ with 5 leave only /m/a/.
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return result;
            }
            FolderCount entry = result.get(i);
            if (lastPath != null && lastPath.startsWith(entry.path) && entry.trackCount == lastCount) {
                result.remove(i);
            } else {
                lastPath = entry.path;
                lastCount = entry.trackCount;
            }
            size = i;
        }
    }

    /**
     * Loads id, path and duration for the given media ids, retrying once on a null cursor, and
     * returns them in the order of the id list, or an empty list when none are found.
     */
    public List<TrackInfo> getTrackInfos(String ids) {
        String sel = "_id IN (" + ids + ")";
        Cursor c = queryWithFallback(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                trackColumns, sel, null, null);
        List<TrackInfo> infos = null;
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                infos = new ArrayList<>(count);
                int rounds = 2;
                while (true) {
                    int next = rounds - 1;
                    if (rounds <= 0) {
                        break;
                    }
                    int op = (Integer) RecentStack.select(1);
                    int index;
                    if (op != 1) {
                        if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                            index = 3;
                        } else {
                            index = 0;
                        }
                    } else if (RecentStack.getCurrentIndex() > 0) {
                        index = 2;
                    } else {
                        index = 0;
                    }
                    RecentStack.setCurrentIndex(index);
                    rounds = next;
                }
                while (c.moveToNext()) {
                    infos.add(new TrackInfo(c.getLong(0), c.getString(1), c.getLong(2)));
                }
            }
            c.close();
        }
        if (infos == null) {
            return new ArrayList<>();
        }
        // The provider's row order is replaced by the order of the id list.
        sortInfosByIds(ids, infos);
        return infos;
    }

    private QueryResult readPathsAndDurations(Cursor cursor) {
        // Reads path and duration pairs: each distinct path gets its first-seen index, and
        // durations are collected as a set.
        HashMap<String, Integer> positions = new HashMap<>(0);
        HashSet<Long> durations = new HashSet<>(0);
        while (cursor.moveToNext()) {
            addIfAbsent(positions, cursor.getString(0));
            durations.add(cursor.getLong(1));
        }
        // 0 is dropped because fillIds appends it itself; if every duration was 0 the list is
        // empty and fillIds queries without a duration condition.
        durations.remove(0L);
        return new QueryResult(keysByIndex(positions), StringUtils.joinIdSet(durations), null);
    }

    /**
     * Turns stored path rows into media ids and loads them in that order, keeping at most limit
     * tracks; a limit of -1 keeps all.
     */
    private List<Track> readTrackLimitedList(Cursor cursor, int limit) {
        if (!reportStorageMissing()) {
            String ids = buildCursorIds(cursor, true);
            if (!ids.isEmpty()) {
                QueryParams params = plainQuery.copy();
                params.setIds(ids);
                params.setLimit(limit);
                params.setSortByIds(true);
                return queryTracks(params, null);
            }
        }
        return Collections.emptyList();
    }

    // Идентификаторы треков по путям и длительностям из курсора
    private String buildCursorIds(Cursor cursor, boolean checkMissing) {
        // Maps the cursor's paths, in first-seen order, to media ids, with -1 for paths the
        // library lacks, and joins the ids found.
        QueryResult qr = readPathsAndDurations(cursor);
        String[] paths = qr.paths;
        if (paths.length < 1) {
            return "";
        }
        long[] ids = new long[paths.length];
        Arrays.fill(ids, -1L);
        HashMap<String, Integer> positions = new HashMap<>();
        int index = 0;
        for (String path : paths) {
            if (path != null) {
                positions.put(path, index);
                index++;
            }
        }
        // fillIds removes each matched path from positions, so afterwards the map holds only
        // unmatched paths.
        fillIds(qr, positions, ids);
        StringBuilder joined = joinIds(ids, -1);
        // Counts unmatched paths whose file still exists on disk, stopping after 11, and tells the
        // user how many list entries are missing from the library; above 10 the message shows >
        // 10.
        if (checkMissing) {
            int found = 0;
            for (Map.Entry<String, Integer> entry : positions.entrySet()) {
                if (new File(entry.getKey()).exists()) {
                    found++;
                }
                if (found > 10) {
                    break;
                }
            }
            if (found > 0) {
                UiHelper.showInfo(AppPrefs.applyLocaleContext(App.getContext()).getResources()
                        .getString(R.string.db_pl_songs_unavailable, found > 10 ? "> 10" : String.valueOf(found)));
            }
        }
        return joined.toString();
    }

    private List<Track> queryFolderTracks(String folder, boolean recursive) {
        return queryTracks(filteredQuery, new FolderFilter(folder, recursive));
    }

    /**
     * Collects a playlist's stored paths in entry order with their durations, then appends extra
     * tracks whose paths are new. Example: stored A, B and extras B, C give paths A, B, C, and
     * with collectAdded the added list is just C.
     */
    private QueryResult buildPlaylistResult(long playlistId, List<Track> extraTracks, boolean collectAdded) {
        String sql = "SELECT tpsc2,tpsc3 FROM tps WHERE tpsc1=" + playlistId;
        SQLiteDatabase db = getReadableDatabase();
        List<Track> added = null;
        Cursor c = db.rawQuery(sql, null);
        HashMap<String, Integer> positions = new HashMap<>(0);
        HashSet<Long> durations = new HashSet<>(0);
        while (c.moveToNext()) {
            addIfAbsent(positions, c.getString(0));
            durations.add(c.getLong(1));
        }
        c.close();
        durations.remove(0L);
        if (extraTracks != null) {
            if (collectAdded) {
                added = new ArrayList<>();
                for (Track track : extraTracks) {
                    if (addIfAbsent(positions, track.getPath())) {
                        added.add(track);
                    }
                    // Extra durations are kept so fillIds can still find the added tracks.
                    durations.add(track.duration);
                }
            } else {
                for (Track track : extraTracks) {
                    addIfAbsent(positions, track.getPath());
                    durations.add(track.duration);
                }
            }
        }
        return new QueryResult(keysByIndex(positions), StringUtils.joinIdSet(durations), added);
    }

    // Заголовок папки без общего префикса /storage/
    private String formatPath(String path, boolean splitName) {
        int shift;
        if (path.startsWith("/storage/")) {
            shift = 9;
        } else {
            shift = 0;
        }
        String result = null;
        if (splitName) {
            // For a folder path ending in a slash, the split uses the slash before it, so the last
            // folder name goes on its own line without its slash.
            int length = path.length();
            int slash = path.lastIndexOf(47);
            if (slash == length - 1) {
                slash--;
                slash = path.lastIndexOf(47, slash);
                length--;
            }
            if (slash > shift) {
                slash++;
                result = path.substring(shift, slash) + "\n" + path.substring(slash, length);
            }
        }
        // Examples: /storage/emulated/0/Music/ split gives emulated/0/ and Music on two lines,
        // unsplit emulated/0/Music/; /storage/x/ has no slash past the prefix to split at and
        // gives x/.
        return result == null ? shift > 0 ? path.substring(shift) : path : result;
    }

    private void fillIds(QueryResult qr, HashMap<String, Integer> positions, long[] ids) {
        // Asks the library only for rows whose duration is one of the stored ones or 0, then fills
        // ids[position] for each matching path. Removing a path on its first match keeps a later
        // row with the same path from overwriting it.
        String sel = qr.durations.isEmpty() ? null : "duration IN (" + qr.durations + ",0)";
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idPathColumns, sel,
                null, null);
        if (c != null) {
            while (c.moveToNext()) {
                Integer position = positions.remove(c.getString(1));
                if (position != null) {
                    ids[position] = c.getLong(0);
                }
            }
            c.close();
        }
    }

    /**
     * Tracks whose album matches and whose album artist or artist matches, through the album
     * branch of queryTracks.
     */
    public List<Track> getAlbumTracks(String album, String albumArtist) {
        AlbumFilter filter = new AlbumFilter(7L, album, albumArtist);
        return queryTracks(filteredQuery, filter);
    }

    private String getPlaylistIdsChecked(long id, boolean checkMissing) {
        return getPlaylistIds(id, null, checkMissing);
    }

    /**
     * Inserts one tps row per entry, stopping at the first failed insert with false; the caller's
     * transaction decides whether anything is kept.
     */
    private boolean insertTrackInfos(SQLiteDatabase db, long id, List<TrackInfo> infos, boolean clearFirst) {
        if (clearFirst) {
            clearPlaylistTracks(db, id);
        }
        if (infos != null) {
            ContentValues values = new ContentValues();
            for (TrackInfo info : infos) {
                fillTrackValues(values, id, info.path, info.duration);
                if (db.insert("tps", null, values) == -1L) {
                    return false;
                }
            }
        }
        return true;
    }

    // Строка с id через запятую, без значений -1
    private StringBuilder joinIds(long[] ids, int maxCount) {
        // A negative maxCount, or one above the array length, means the whole array. Example: [-1,
        // 5, -1, 7] gives 5,7.
        if (maxCount < 0 || ids.length < maxCount) {
            maxCount = ids.length;
        }
        StringBuilder result = new StringBuilder(maxCount * 7);
        int first = -1;
        // Skips leading -1 entries so the first id written has no comma before it.
        while (++first < maxCount && ids[first] <= -1L) {
        }
        if (first < maxCount) {
            result.append(ids[first]);
            for (int i = first + 1; i < maxCount; i++) {
                if (ids[i] > -1L) {
                    result.append(',');
                    result.append(ids[i]);
                }
            }
        }
        return result;
    }

    private ReplaceResult replacePlaylistTracks(SQLiteDatabase db, long id, List<Track> tracks) {
        // Rewrites a playlist's entries in the order of the given tracks. The returned count and
        // total duration are those read before the rewrite; null tracks give ok false.
        ReplaceResult result = new ReplaceResult();
        if (tracks == null) {
            result.ok = false;
            return result;
        }
        PlaylistStats stats = getPlaylistStats(id);
        int count = result.count = stats.count;
        result.totalDuration = stats.totalDuration;
        // With the same number of entries the list is taken as a reorder: old rows are dropped and
        // the tracks written in their new order.
        if (count == tracks.size()) {
            result.ok = insertTracks(db, id, tracks, true);
            return result;
        }
        // Otherwise the old path-to-duration pairs are kept aside, the given tracks are written,
        // and old entries missing from them are appended after. Example: stored A, B, C and tracks
        // C, A give C, A, B.
        Cursor c = db.rawQuery("SELECT tpsc2,tpsc3 FROM tps WHERE tpsc1=" + id, null);
        HashMap<String, Long> previous = new HashMap<>(0);
        while (c.moveToNext()) {
            previous.put(c.getString(0), c.getLong(1));
        }
        c.close();
        clearPlaylistTracks(db, id);
        ContentValues values = new ContentValues();
        for (Track track : tracks) {
            String path = track.getPath();
            fillTrackValues(values, id, path, track.duration);
            if (db.insert("tps", null, values) == -1L) {
                result.ok = false;
                return result;
            }
            previous.remove(path);
        }
        for (Map.Entry<String, Long> entry : previous.entrySet()) {
            fillTrackValues(values, id, entry.getKey(), entry.getValue());
            if (db.insert("tps", null, values) == -1L) {
                result.ok = false;
                return result;
            }
        }
        return result;
    }

    /**
     * Marks each track not yet a favorite in one transaction and returns how many were marked; an
     * error gives -1.
     */
    private int addToFavorites(List<Track> tracks) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int added;
        try {
            added = 0;
            for (Track track : tracks) {
                if (!isFavorite(track) && setTrackFavorite(track, true)) {
                    added++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
        }
        return added;
    }

    public long createPlaylist(String name, List<Track> tracks) {
        return createOrUpdatePlaylist(name, tracks, false);
    }

    /**
     * Creates a playlist, or with replaceExisting updates the first user playlist of that name,
     * and writes its entries; returns the id, or -1 when migration or writing failed. Counters and
     * status are set only for a non-empty list.
     */
    public long createOrUpdatePlaylist(String name, List<Track> tracks, boolean replaceExisting) {
        boolean migrated = ensureMigrationDone();
        long result = -1L;
        if (!migrated) {
            return -1L;
        }
        ContentValues values = new ContentValues();
        values.put("cp2t", name);
        if (tracks != null && !tracks.isEmpty()) {
            values.put("cp2sa", Integer.valueOf(tracks.size()));
            values.put("cp2d", Long.valueOf(totalDurationSeconds(tracks)));
            values.put("cp2st", Integer.valueOf(-1));
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long id;
            if (replaceExisting) {
                Cursor c = db.rawQuery("SELECT id FROM tpls2 WHERE id>10 AND cp2t=? LIMIT 1", new String[]{name});
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    id = -1L;
                }
                c.close();
                if (id > -1L) {
                    db.update("tpls2", values, "id=" + id, null);
                }
            } else {
                id = -1L;
            }
            if (id < 0L) {
                id = db.insert("tpls2", null, values);
            }
            if (id > 0L && insertTracks(db, id, tracks, true)) {
                result = id;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Expects the scanBrokenTracks projection: column 0 the path, 1 date_modified, 2 duration and
     * 3 size.
     */
    private void logCursorRow(Cursor c) {
        Logger.logMessage("T: " + c.getLong(1) + ", s: " + c.getLong(3) + ", d: "
                + c.getLong(2) + " = " + c.getString(0));
    }

    public void renamePlaylist(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("cp2t", name);
        getWritableDatabase().update("tpls2", values, "id=" + id, null);
    }

    // Добавление треков; число добавленных или отрицательный код ошибки
    public int addToPlaylist(long id, List<Track> tracks) {
        // Returns the number of tracks added, -3 when migration failed and -1 on a write error;
        // Favorites goes through addToFavorites.
        if (!ensureMigrationDone()) {
            return -3;
        }
        if (id == 1L) {
            return addToFavorites(tracks);
        }
        PlaylistStats stats = getPlaylistStats(id);
        if (stats == null) {
            stats = new PlaylistStats();
        }
        // Only tracks whose path is not yet in the playlist are added; null tracks give null here
        // and 0 is returned.
        List<Track> added = buildPlaylistResult(id, tracks, true).tracks;
        if (added == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        // Counters grow by the added tracks: 3 entries over 600000 ms plus two of 200000 give 5
        // and 1000 seconds.
        values.put("cp2sa", Integer.valueOf(stats.count + added.size()));
        values.put("cp2d", Long.valueOf(stats.totalDuration / 1000L + totalDurationSeconds(added)));
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.update("tpls2", values, "id=" + id, null);
            appendTracks(db, id, added);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
        }
        return added.size();
    }

    /**
     * getPlaylistSnapshot keeps entry order when this status is negative.
     */
    public void setPlaylistStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("cp2st", Integer.valueOf(status));
        getWritableDatabase().update("tpls2", values, "id=" + id, null);
    }

    // Сохранение плейлиста
    public void savePlaylistSnapshot(GroupKey key) {
        replacePlaylistWithStatus(key.groupId, key.tracks, key.status, -1, -1);
    }

    /**
     * Rewrites the entries and sets status and counters in one transaction; when
     * replacePlaylistTracks fails, the transaction ends unmarked and its deletes are rolled back.
     */
    public void replacePlaylistWithStatus(long id, List<Track> tracks, int status, int unusedFirst, int unusedSecond) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ReplaceResult result = replacePlaylistTracks(db, id, tracks);
            if (result.ok) {
                ContentValues values = new ContentValues();
                values.put("cp2st", Integer.valueOf(status));
                values.put("cp2sa", Integer.valueOf(result.count));
                values.put("cp2d", Long.valueOf(result.totalDuration / 1000L));
                db.update("tpls2", values, "id=" + id, null);
                db.setTransactionSuccessful();
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    // Вывод полного списка плейлистов
    public List<PlaylistItem> getAllPlaylistItems(boolean sort) {
        // Built-in lists come first in fixed order with ids 0, 4, 3, 2 and 1, followed by user
        // playlists with their stored count and total seconds, sorted by playlistOrder when asked.
        List<PlaylistItem> result = new ArrayList<>();
        result.add(new PlaylistItem(0L, AppPrefs.titleAllSongs));
        result.add(new PlaylistItem(4L, AppPrefs.titleRecentlyAdded));
        result.add(new PlaylistItem(3L, AppPrefs.titleRecentlyPlayed));
        result.add(new PlaylistItem(2L, AppPrefs.titleMostPlayed));
        result.add(new PlaylistItem(1L, AppPrefs.titleFavorites));
        ensureMigrationDone();
        Cursor c = getReadableDatabase().rawQuery("SELECT id,cp2t,cp2sa,cp2d FROM tpls2 WHERE id>10", null);
        List<PlaylistItem> userList = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                userList.add(new PlaylistItem(c.getLong(0), c.getString(1), c.getInt(2), c.getLong(3)));
            } while (c.moveToNext());
        }
        c.close();
        if (sort) {
            try {
                Collections.sort(userList, playlistOrder);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
        result.addAll(userList);
        return result;
    }

    // Загрузка треков для источника по его типу
    public ItemKey fetchSource(ItemKey key) {
        // Dispatches on the key type: 4 genre, 3 artist, 2 album, 1 folder, 0 playlist; each typed
        // branch fills tracks on the key that copy() returns. Unknown types give null.
        int type = key.getType();
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            return null;
                        }
                        GenreKey genre = ((GenreKey) key).copy();
                        genre.tracks = getGenreTracks(genre.genreId);
                        return genre;
                    }
                    ArtistKey artist = ((ArtistKey) key).copy();
                    artist.tracks = queryArtistTracks(artist.artistId);
                    return artist;
                }
                AlbumKey album = ((AlbumKey) key).copy();
                // The album key is rebuilt with KeyRegistry.combinedKey from title and album
                // artist, the same way loadAlbums keys its entries.
                album.key = KeyRegistry.combinedKey(album.album, album.albumArtist);
                album.tracks = getAlbumTracks(album.album, album.albumArtist);
                return album;
            }
            FolderKey folder = ((FolderKey) key).copy();
            folder.tracks = getFolderTracks(folder.path, folder.recursive);
            return folder;
        }
        return getPlaylistSnapshot(((GroupKey) key).groupId, false);
    }

    /**
     * Selection on _id, optionally with the minimum-duration condition.
     */
    public Track getTrackById(long id, boolean withMinDuration) {
        StringBuilder sel = new StringBuilder();
        sel.append("_id");
        sel.append("=");
        sel.append(id);
        if (withMinDuration) {
            sel.append(" AND ");
            sel.append(getMinDurationSelection());
        }
        return queryFirstTrack(sel.toString(), (String[]) null);
    }

    public Track getTrackByPath(String path, boolean withMinDuration) {
        StringBuilder sel = new StringBuilder();
        sel.append("_data");
        sel.append("=?");
        if (withMinDuration) {
            sel.append(" AND ");
            sel.append(getMinDurationSelection());
        }
        return queryFirstTrack(sel.toString(), new String[]{path});
    }

    /**
     * Reads at most one track, with no ignore-list filter; null when access is missing or nothing
     * matches.
     */
    private Track queryFirstTrack(String sel, String[] args) {
        boolean missing = reportStorageMissing();
        Track none = null;
        if (missing) {
            return null;
        }
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, sel,
                args, null);
        List<Track> tracks;
        if (c != null) {
            if (c.moveToFirst()) {
                tracks = readTrackList(c, false, null, 1);
                int rounds = 2;
                while (true) {
                    int next = rounds - 1;
                    if (rounds <= 0) {
                        break;
                    }
                    int op = (Integer) RecentStack.select(1);
                    int index;
                    if (op != 1) {
                        if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                            index = 3;
                        } else {
                            index = 0;
                        }
                    } else if (RecentStack.getCurrentIndex() > 0) {
                        index = 2;
                    } else {
                        index = 0;
                    }
                    RecentStack.setCurrentIndex(index);
                    rounds = next;
                }
            } else {
                tracks = null;
            }
            c.close();
        } else {
            tracks = null;
        }
        return tracks != null && !tracks.isEmpty() ? tracks.get(0) : none;
    }

    // Трек по пути: из медиатеки, иначе из таблицы файлов и тегов самого файла
    public Track loadTrack(String path) {
        // Looks the path up in the audio table first; if absent, in the general files table, then
        // reads title, artist, album, track and year from the file's tags. A path found in neither
        // table gives an empty Track.
        String album = "";
        if (reportStorageMissing()) {
            return new Track();
        }
        ContentResolver cr = context.getContentResolver();
        String[] args = new String[1];
        int year = 0;
        args[0] = path;
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, "_data=?", args, null);
        Track track = null;
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                List<Track> tracks = readTrackList(c, false, null, -1);
                if (tracks != null && !tracks.isEmpty()) {
                    track = tracks.get(0);
                }
            }
            c.close();
        }
        if (track != null) {
            return track;
        }
        // The files table also lists files not indexed as audio; a row there supplies id, duration
        // and dates.
        Cursor c1 = cr.query(MediaStore.Files.getContentUri("external"), fileColumns, "_data=?", args, null);
        long duration = 0L;
        long dateModified;
        long id;
        long dateAdded;
        if (c1 != null) {
            if (c1.getCount() > 0 && c1.moveToFirst()) {
                int idIdx = c1.getColumnIndex("_id");
                int durationIdx = c1.getColumnIndex("duration");
                int addedIdx = c1.getColumnIndex("date_added");
                int modifiedIdx = c1.getColumnIndex("date_modified");
                id = c1.getLong(idIdx);
                duration = c1.getLong(durationIdx);
                dateAdded = addedIdx > -1 ? c1.getLong(addedIdx) : -1L;
                dateModified = modifiedIdx > -1 ? c1.getLong(modifiedIdx) : -1L;
            } else {
                id = -1L;
                dateAdded = -1L;
                dateModified = -1L;
            }
            c1.close();
        } else {
            id = -1L;
            dateAdded = -1L;
            dateModified = -1L;
        }
        if (id > -1L) {
            File file = new File(path);
            String title = file.getName();
            String artist = "";
            int trackNumber = 0;
            try {
                // Any tag read error is ignored, leaving the file name as title and empty artist
                // and album.
                Tag tag = AudioFileIO.read(file).getTag();
                if (tag.hasField(FieldKey.TITLE)) {
                    title = tag.getFirst(FieldKey.TITLE);
                }
                artist = tag.hasField(FieldKey.ARTIST) ? tag.getFirst(FieldKey.ARTIST) : "";
                if (tag.hasField(FieldKey.ALBUM)) {
                    album = tag.getFirst(FieldKey.ALBUM);
                }
                if (tag.hasField(FieldKey.TRACK)) {
                    String first = tag.getFirst(FieldKey.TRACK);
                    try {
                        // A value that is not a plain number, such as 3/12, leaves the track
                        // number at 0; the year is read the same way.
                        trackNumber = Integer.parseInt(first, 10);
                    } catch (Throwable e) {
                    }
                }
                if (tag.hasField(FieldKey.YEAR)) {
                    String first = tag.getFirst(FieldKey.YEAR);
                    try {
                        year = Integer.parseInt(first, 10);
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable e) {
            }
            // A duration below 1 ms is replaced by one read from the file.
            long length = duration < 1L ? DurationReader.getDurationMs(path) : duration;
            Track result = new Track(id, path, title, StringUtils.intern(artist), StringUtils.intern(album), length,
                    dateAdded, dateModified, year);
            result.trackNumber = trackNumber;
            return result;
        }
        return new Track();
    }

    // Запрос треков
    private List<Track> queryTracks(QueryParams params, SongFilter filter) {
        // Builds one media-library query. With no ids, or with any filter, it reads the whole
        // library under the minimum duration and the filter's condition; with ids it reads _id IN
        // or NOT IN that list, adding the minimum duration only when params asks for it. It starts
        // the background database check when AppPrefs asks for one.
        System.nanoTime();
        if (reportStorageMissing()) {
            return Collections.emptyList();
        }
        System.nanoTime();
        if (AppPrefs.needsDbCheck()) {
            startDbCheck();
        }
        String ids = params.ids;
        // A filter overrides the id list: with a filter set, ids are not used.
        boolean allTracks = ids == null || ids.isEmpty() || filter != null;
        List<Track> tracks = null;
        String sel;
        if (!allTracks) {
            // Example: ids 5,7 with plainQuery give _id IN (5,7); with filteredQuery and a 30000
            // ms minimum they give _id IN (5,7) AND duration>29999.
            sel = "_id" + (params.negated ? " NOT IN (" : " IN (") + params.ids + ")";
        } else {
            sel = null;
        }
        FolderFilter folderFilter;
        String[] args;
        if (allTracks || params.withMinDuration) {
            if (sel == null) {
                sel = "";
            } else if (!sel.isEmpty()) {
                sel = sel + " AND ";
            }
            sel = sel + getMinDurationSelection();
            if (filter != null) {
                int kind = filter.kind();
                if (kind != 1) {
                    if (kind == 2) {
                        sel = sel + " AND artist_id=" + ((ArtistFilter) filter).artistId;
                        folderFilter = null;
                        args = null;
                    } else if (kind != 3) {
                        folderFilter = null;
                        args = null;
                    } else {
                        folderFilter = (FolderFilter) filter;
                        // The range keeps paths starting with the folder; readTrackList checks the
                        // folder again on each row.
                        sel = sel + " AND _data BETWEEN ? AND ?";
                        if (folderFilter.recursive) {
                            args = new String[]{folderFilter.folder, folderFilter.folder + "\uffff"};
                        } else {
                            sel = sel + " AND _data NOT GLOB ?";
                            args = new String[]{folderFilter.folder, folderFilter.folder + "\uffff",
                                    folderFilter.folder + "*/*"};
                        }
                    }
                } else {
                    AlbumFilter albumFilter = (AlbumFilter) filter;
                    // The album artist is matched against album_artist or artist, so albums
                    // grouped under the track artist in loadAlbums are found too.
                    sel = sel + " AND album=? AND (album_artist=? OR artist=?)";
                    args = new String[3];
                    args[0] = albumFilter.album;
                    args[2] = args[1] = albumFilter.albumArtist;
                    folderFilter = null;
                }
            } else {
                folderFilter = null;
                args = null;
            }
        } else {
            folderFilter = null;
            args = null;
        }
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, sel,
                args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // The ignore list applies to whole-library and NOT IN reads, not to explicit id
                // lists. When sorting by ids, readTrackList gets no limit.
                tracks = readTrackList(c, allTracks || params.negated, folderFilter, params.sortByIds ? -1 : params.limit);
                int rounds = 2;
                while (true) {
                    int next = rounds - 1;
                    if (rounds <= 0) {
                        break;
                    }
                    int op = (Integer) RecentStack.select(1);
                    int index;
                    if (op != 1) {
                        if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                            index = 3;
                        } else {
                            index = 0;
                        }
                    } else if (RecentStack.getCurrentIndex() > 0) {
                        index = 2;
                    } else {
                        index = 0;
                    }
                    RecentStack.setCurrentIndex(index);
                    rounds = next;
                }
            }
            c.close();
        }
        if (tracks == null) {
            return Collections.emptyList();
        }
        if (params.sortByIds) {
            // The limit keeps the first tracks in the ids' order, so it applies after the sort.
            sortTracksByIds(params.ids, tracks);
            if (params.limit > 0 && tracks.size() > params.limit) {
                tracks.subList(params.limit, tracks.size()).clear();
            }
        }
        return tracks;
    }

    /**
     * Builds Track objects from the current row onward, so the caller must have moved to the first
     * row; it stops after limit kept tracks, and a limit of 0 or less means the cursor's row
     * count. Rows with a null or empty path are skipped.
     */
    private List<Track> readTrackList(Cursor cursor, boolean checkIgnored, FolderFilter filter, int limit) {
        if (limit <= 0) {
            limit = cursor.getCount();
        }
        List<Track> tracks = new ArrayList<>(limit);
        int idIdx = cursor.getColumnIndex("_id");
        int titleIdx = cursor.getColumnIndex("title");
        int artistIdx = cursor.getColumnIndex("artist");
        int durationIdx = cursor.getColumnIndex("duration");
        int albumIdx = cursor.getColumnIndex("album");
        int albumIdIdx = cursor.getColumnIndex("album_id");
        int trackIdx = cursor.getColumnIndex("track");
        int addedIdx = cursor.getColumnIndex("date_added");
        int modifiedIdx = cursor.getColumnIndex("date_modified");
        int pathIdx = cursor.getColumnIndex("_data");
        int yearIdx = cursor.getColumnIndex("year");
        if (pathIdx > -1) {
            do {
                String path = cursor.getString(pathIdx);
                if (path != null && !path.isEmpty()) {
                    // A recursive folder filter keeps folders starting with its folder and a
                    // non-recursive one only its exact folder, compared with the trailing slash; a
                    // folder on the ignore list is dropped either way. Paths without a slash pass.
                    if (checkIgnored || filter != null) {
                        int slash = path.lastIndexOf(47);
                        if (slash > -1) {
                            String folder = path.substring(0, slash + 1);
                            if (filter != null && (filter.recursive ? !folder.startsWith(filter.folder)
                                    : !filter.folder.equals(folder))
                                    || IgnoreList.getInstance().contains(folder)) {
                                continue;
                            }
                        }
                    }
                    long id = cursor.getLong(idIdx);
                    long duration = cursor.getLong(durationIdx);
                    String rawTitle = cursor.getString(titleIdx);
                    String artist = cursor.getString(artistIdx);
                    String album = cursor.getString(albumIdx);
                    String title = rawTitle == null ? "" : rawTitle;
                    if (artist == null) {
                        artist = "";
                    }
                    if (album == null) {
                        album = "";
                    }
                    long albumId = cursor.getLong(albumIdIdx);
                    long dateModified = -1L;
                    long dateAdded = addedIdx > -1 ? cursor.getLong(addedIdx) : -1L;
                    if (modifiedIdx > -1) {
                        dateModified = cursor.getLong(modifiedIdx);
                    }
                    Track track = new Track(id, path, title, StringUtils.intern(artist), StringUtils.intern(album),
                            duration, dateAdded, dateModified, cursor.getInt(yearIdx));
                    track.albumId = albumId;
                    // The stored track value can carry a disc number in the thousands; % 1000
                    // keeps the last three digits, so 2005 becomes 5.
                    track.trackNumber = cursor.getInt(trackIdx) % 1000;
                    tracks.add(track);
                }
            } while (tracks.size() < limit && cursor.moveToNext());
            return tracks;
        }
        return tracks;
    }

    /**
     * Removes the track's membership row from its genre; a negative genreId means no genre is
     * known and nothing is done.
     */
    public static void removeTrackFromGenre(Context context, Track track) {
        if (track.genreId < 0L) {
            return;
        }
        context.getContentResolver()
                .delete(MediaStore.Audio.Genres.Members.getContentUri("external", track.genreId), "audio_id=" + track.id,
                        null);
    }

    /**
     * Sets genreId and genreName from the first genre row for the track, trying the query a second
     * time when the cursor comes back null; a track without a genre keeps its old values.
     */
    public void fillGenreInfo(Track track) {
        ContentResolver cr = context.getContentResolver();
        System.nanoTime();
        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) track.id);
        Cursor c = null;
        int attempts = 0;
        while (c == null && attempts < 2) {
            c = cr.query(uri, genreColumns, null, null, null);
            attempts++;
        }
        Logger.log(4, "D.G", "g.f: " + track.getPath());
        if (c != null) {
            Logger.log(4, "D.G", "gs: " + c.getCount());
            if (c.moveToFirst()) {
                track.genreId = c.getLong(0);
                track.genreName = c.getString(1);
                Logger.log(4, "D.G", "g: " + track.genreName);
            }
            c.close();
        }
        // Reports the number of attempts through Logger.logException, which receives an exception
        // object without anything being thrown.
        Logger.logException(new NullPointerException("bGts" + attempts));
    }

    /**
     * Deletes the file, then removes it from playlists, its media-library row and its txps row;
     * when the file could not be removed, deleted stays false and nothing else happens.
     */
    public DeleteResult deleteTrack(DocumentFile target, Track track) {
        DeleteResult result = new DeleteResult();
        String path = track.getPath();
        boolean removed = false;
        boolean noTarget = target == null;
        // Without a DocumentFile the file is deleted directly; with one, delete is tried a second
        // time if the first returns false.
        if (target == null ? !FileUtils.deleteFile(new File(path)) : !target.delete() && !target.delete()) {
            return result;
        }
        result.deleted = true;
        // removedFromPlaylists is true only when removeFromPlaylists reports -1.
        result.removedFromPlaylists = removeFromPlaylists(path) == -1 ? true : removed;
        // The media-library row is removed only on the direct-file path, and a failure there is
        // only logged.
        if (noTarget) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.id);
            try {
                cr.delete(uri, null, null);
                cr.notifyChange(uri, null);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
        removeTrackStats(track);
        return result;
    }

    // Импорт плейлистов из медиатеки
    public void importPlaylists(Activity activity, Runnable runnable) {
        // Reads media-library playlists with their members in play order and shows a checkbox
        // dialog listing them, whose choices go to ImportChoiceListener. Playlists without members
        // are left out, and an info message replaces the dialog when none remain.
        if (reportStorageMissing()) {
            return;
        }
        boolean migrated = ensureMigrationDone();
        int i = 0;
        if (!migrated) {
            UiHelper.showFailure(activity.getString(R.string.t_failed_d, -3));
            return;
        }
        ContentResolver cr = context.getContentResolver();
        List<ImportablePlaylist> playlists = new ArrayList<>();
        Cursor c = queryAllRows(cr, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"});
        if (c != null) {
            int untitled = 0;
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String ids = getPlaylistMemberIds(cr, id);
                if (!ids.isEmpty()) {
                    List<TrackInfo> tracks = getTrackInfos(ids);
                    String title = c.getString(1);
                    if (title == null) {
                        Logger.logException(new NullPointerException("title is null, songs: " + tracks.size()));
                        untitled++;
                        // Playlists without a name get numbered ones: No title 1, No title 2 and
                        // so on.
                        title = "No title " + untitled;
                    }
                    playlists.add(new ImportablePlaylist(id, title, tracks));
                }
            }
            c.close();
        }
        if (playlists.isEmpty()) {
            UiHelper.showInfoRes(R.string.import_playlists_not_found);
            return;
        }
        CharSequence[] names = new CharSequence[playlists.size()];
        for (; i < names.length; i++) {
            names[i] = playlists.get(i).title;
        }
        Dialogs.create(activity).setTitle(R.string.dlg_title_import_pl).setItems(names)
                .setCheckboxItems(R.string.dlg_import, new ImportChoiceListener(this, playlists, activity, runnable))
                .setNegativeButton(R.string.dlg_cancel).show();
    }

    /**
     * checked[i] belongs to playlists.get(i), and overwrite is passed on as replaceExisting; the
     * runnable runs once after all chosen playlists.
     */
    private void importSelected(List<ImportablePlaylist> playlists, boolean[] checked, boolean overwrite,
            Runnable runnable) {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                ImportablePlaylist playlist = playlists.get(i);
                createOrUpdateImportedPlaylist(playlist.title, playlist.tracks, overwrite);
            }
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Scans from the end and returns true at the first checked playlist whose title equals a user
     * playlist name.
     */
    private boolean anySelectedExists(List<ImportablePlaylist> playlists, boolean[] checked) {
        List<String> names = getPlaylistNames();
        int length = checked.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                return false;
            }
            if (checked[i] && names.indexOf(playlists.get(i).title) > -1) {
                return true;
            }
            length = i;
        }
    }

    /**
     * Joins the playlist's audio_id values in play_order; an empty string when it has none or both
     * query attempts give no cursor.
     */
    private String getPlaylistMemberIds(ContentResolver cr, long playlistId) {
        Cursor c = queryWithFallback(cr, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                memberColumns, null, null, "play_order");
        if (c != null) {
            StringBuilder ids = null;
            int count = c.getCount();
            if (count > 0) {
                ids = new StringBuilder(count * 7);
                while (c.moveToNext()) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(c.getLong(0));
                }
            }
            c.close();
            if (ids != null) {
                return ids.toString();
            }
        }
        return "";
    }

    // Повторный запрос, если первый вернул null
    private static Cursor queryWithFallback(ContentResolver cr, Uri uri, String[] proj, String sel, String[] args,
            String sort) {
        Cursor c = cr.query(uri, proj, sel, args, sort);
        return c == null ? cr.query(uri, proj, sel, args, sort) : c;
    }

    /**
     * Every row of the table, with no selection or sort.
     */
    private static Cursor queryAllRows(ContentResolver cr, Uri uri, String[] proj) {
        return queryWithFallback(cr, uri, proj, null, null, null);
    }

    // Листинг папок
    public List<FolderEntry> getFolderNodes(boolean withParents, boolean splitTitle, boolean raw) {
        // Builds folder nodes from the parent folders of library tracks over the minimum duration,
        // skipping ignored folders. raw counts each track in its folder and in the upper folders
        // FileUtils.getGrandparentDir yields, with no titles; withParents does the same with
        // titles and then trims; otherwise only direct folders are listed. Node ids start at 1 in
        // creation order.
        List<FolderEntry> result = new ArrayList<>();
        if (!storageReady) {
            return result;
        }
        String sel = getMinDurationSelection();
        Map<String, FolderEntry> map = new HashMap<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataColumn, sel,
                null, null);
        int lastCount = 0;
        if (c != null) {
            int mode;
            if (!raw) {
                if (withParents) {
                    mode = 2;
                } else {
                    mode = 1;
                }
            } else {
                mode = 0;
            }
            int id = 0;
            while (c.moveToNext()) {
                String dir = FileUtils.getParentDirOrNull(c.getString(0));
                // The ignore list is tested only on a track's own folder; its upper folders are
                // still counted.
                if (dir != null && !IgnoreList.getInstance().contains(dir)) {
                    if (mode == 2) {
                        do {
                            FolderEntry node = map.get(dir);
                            if (node == null) {
                                String title = formatPath(dir, splitTitle);
                                // An empty title falls back to the full path.
                                String display = title.isEmpty() ? dir : title;
                                dir = StringUtils.intern(dir);
                                FolderEntry created = new FolderEntry(++id, dir, "", display, 1);
                                result.add(created);
                                map.put(dir, created);
                            } else {
                                node.count++;
                            }
                            dir = FileUtils.getGrandparentDir(dir);
                        } while (dir != null);
                    } else if (mode == 1) {
                        FolderEntry node = map.get(dir);
                        if (node == null) {
                            String title = formatPath(dir, splitTitle);
                            String path = StringUtils.intern(dir);
                            FolderEntry created = new FolderEntry(++id, path, "", title, 1);
                            result.add(created);
                            map.put(path, created);
                        } else {
                            node.count++;
                        }
                    } else {
                        for (; dir != null; dir = FileUtils.getGrandparentDir(dir)) {
                            FolderEntry node = map.get(dir);
                            if (node == null) {
                                dir = StringUtils.intern(dir);
                                FolderEntry created = new FolderEntry(++id, dir, "", null, 1);
                                result.add(created);
                                map.put(dir, created);
                            } else {
                                node.count++;
                            }
                        }
                    }
                }
            }
            c.close();
        }
        Collections.sort(result, folderEntryOrder);
        if (!raw && withParents) {
            String lastPath = null;
            int size = result.size();
            // Same trimming as buildFolderCounts, for counts that take in the subfolders. A folder
            // is dropped when the last kept node lies below it and has the same count.
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return result;
                }
                FolderEntry node = result.get(i);
                if (lastPath != null && lastPath.startsWith(node.path) && node.count == lastCount) {
                    result.remove(i);
                } else {
                    lastPath = node.path;
                    lastCount = node.count;
                }
                size = i;
            }
        }
        return result;
    }

    // Папки и пути треков альбома
    public AlbumSongs getAlbumSongs(String album, String artist) {
        // Lists the folders and paths of an album's tracks, in path order, skipping ignored
        // folders; null when storageReady is false or the query gives no cursor. Example:
        // /x/1.mp3, /x/2.mp3 and /y/1.mp3 give two folders and three paths.
        AlbumSongs result = null;
        if (!storageReady) {
            return null;
        }
        String sel = getMinDurationSelection() + " AND album=? AND (album_artist=? OR artist=?)";
        String[] args = {album, artist, artist};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataColumn, sel,
                args, "_data");
        if (c != null) {
            result = new AlbumSongs();
            result.folders = new ArrayList<>();
            result.paths = new ArrayList<>();
            String lastFolder = null;
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    int rounds = 2;
                    while (true) {
                        int next = rounds - 1;
                        if (rounds <= 0) {
                            break;
                        }
                        int op = (Integer) RecentStack.select(1);
                        int index;
                        if (op != 1) {
                            if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                                index = 3;
                            } else {
                                index = 0;
                            }
                        } else if (RecentStack.getCurrentIndex() > 0) {
                            index = 2;
                        } else {
                            index = 0;
                        }
                        RecentStack.setCurrentIndex(index);
                        rounds = next;
                    }
                    String path = c.getString(0);
                    if (path != null) {
                        String folder = FileUtils.getParentDir(path);
                        if (IgnoreList.getInstance().contains(folder)) {
                            continue;
                        }
                        String interned = StringUtils.intern(path);
                        // Rows come sorted by _data, so tracks of one folder sit together and a
                        // folder is added when it differs from the previous one.
                        if (!folder.equals(lastFolder)) {
                            lastFolder = StringUtils.intern(folder);
                            result.folders.add(lastFolder);
                        }
                        result.paths.add(interned);
                    }
                }
            }
            c.close();
        }
        return result;
    }

    /**
     * Stores a string and its version under an id, replacing an earlier value for that id; errors
     * are ignored.
     */
    public void putStoredString(long id, String value, int version) {
        try {
            getWritableDatabase()
                    .execSQL("INSERT OR REPLACE INTO tsw VALUES (?,?,?)",
                            new String[]{String.valueOf(id), value, String.valueOf(version)});
        } catch (Throwable e) {
        }
    }

    /**
     * Gives a new path the next index, the map's current size, and reports whether it was added; a
     * known path keeps its first index.
     */
    private boolean addIfAbsent(HashMap<String, Integer> positions, String path) {
        if (!positions.containsKey(path)) {
            positions.put(path, positions.size());
            return true;
        }
        return false;
    }

    /**
     * Turns the path-to-index map into an array ordered by index: {A=0, B=1} gives [A, B].
     */
    private String[] keysByIndex(HashMap<String, Integer> positions) {
        String[] keys = new String[positions.size()];
        for (Map.Entry<String, Integer> entry : positions.entrySet()) {
            keys[entry.getValue()] = entry.getKey();
        }
        return keys;
    }

    // Идентификаторы треков плейлиста через запятую
    private String getPlaylistIds(long playlistId, List<Track> extraTracks, boolean checkMissing) {
        // Comma list of media ids for a playlist, in entry order; Favorites reads txps, other ids
        // read tps. Empty when access is missing, migration fails or nothing resolves.
        if (isStorageMissing()) {
            return "";
        }
        if (!ensureMigrationDone()) {
            showTransformError();
            return "";
        }
        if (playlistId == 1L) {
            return buildFavoritesIds(playlistId, extraTracks, checkMissing);
        }
        QueryResult qr = buildPlaylistResult(playlistId, extraTracks, false);
        String[] paths = qr.paths;
        if (paths.length < 1) {
            return "";
        }
        long[] ids = new long[paths.length];
        Arrays.fill(ids, -1L);
        HashMap<String, Integer> positions = new HashMap<>();
        int index = 0;
        for (String path : paths) {
            if (path != null) {
                positions.put(path, index);
                index++;
            }
        }
        fillIds(qr, positions, ids);
        StringBuilder joined = joinIds(ids, -1);
        // Unmatched paths whose file still exists are counted for the user message, up to more
        // than 10, as in buildCursorIds.
        if (checkMissing) {
            int found = 0;
            for (Map.Entry<String, Integer> entry : positions.entrySet()) {
                String path = entry.getKey();
                if (new File(path).exists()) {
                    found++;
                }
                if (found > 10) {
                    break;
                }
            }
            if (found > 0) {
                UiHelper.showInfo(AppPrefs.applyLocaleContext(App.getContext()).getResources()
                        .getString(R.string.db_pl_songs_unavailable, found > 10 ? "> 10" : String.valueOf(found)));
            }
        }
        return joined.toString();
    }

    private boolean appendTracks(SQLiteDatabase db, long id, List<Track> tracks) {
        return insertTracks(db, id, tracks, false);
    }

    /**
     * clearFirst removes the old entries before writing; appendTracks passes false to add at the
     * end.
     */
    private boolean insertTracks(SQLiteDatabase db, long id, List<Track> tracks, boolean clearFirst) {
        if (clearFirst) {
            clearPlaylistTracks(db, id);
        }
        if (tracks != null) {
            ContentValues values = new ContentValues();
            for (Track track : tracks) {
                fillTrackValues(values, id, track.getPath(), track.duration);
                if (db.insert("tps", null, values) == -1L) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears values first so no column from an earlier use is carried into the insert.
     */
    private void fillTrackValues(ContentValues values, long playlistId, String path, long duration) {
        values.clear();
        values.put("tpsc1", Long.valueOf(playlistId));
        values.put("tpsc2", path);
        values.put("tpsc3", Long.valueOf(duration));
    }

    private void clearPlaylistTracks(SQLiteDatabase db, long playlistId) {
        db.execSQL("DELETE FROM tps WHERE tpsc1=" + playlistId);
    }

    // Журнал треков с нулевой длительностью или размером
    public void scanBrokenTracks() {
        // Logs library rows with zero duration or size in path order: the first three, then the
        // total and the last three. Example with 10 rows: rows 0, 1, 2, the count, then 7, 8, 9.
        if (isStorageMissing()) {
            return;
        }
        Cursor c = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_data", "date_modified", "duration", "_size"}, "duration=0 OR _size=0", null,
                        "_data");
        if (c != null) {
            if (c.moveToFirst()) {
                int logged = 0;
                do {
                    logCursorRow(c);
                    if (++logged == 3) {
                        Logger.logMessage("... more (" + c.getCount() + ")");
                        // Jumps to the third row from the end; the loop then goes on with the two
                        // rows after it.
                        if (c.moveToLast() && c.moveToPrevious()) {
                            c.moveToPrevious();
                        }
                        logCursorRow(c);
                        int rounds = 2;
                        while (true) {
                            int next = rounds - 1;
                            if (rounds <= 0) {
                                break;
                            }
                            int op = (Integer) RecentStack.select(1);
                            int index;
                            if (op != 1) {
                                if (op == 2 && RecentStack.getCurrentIndex() < 0) {
                                    index = 3;
                                } else {
                                    index = 0;
                                }
                            } else if (RecentStack.getCurrentIndex() > 0) {
                                index = 2;
                            } else {
                                index = 0;
                            }
                            RecentStack.setCurrentIndex(index);
                            rounds = next;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    // Проверка для "сбрасываемых" встроенных плейлистов
    public static boolean isCounterPlaylistId(long id) {
        return id == 2L || id == 3L;
    }

    // Пользовательские плейлисты имеют id больше 10
    public static boolean isUserPlaylistId(long id) {
        // Ids 0 to 10 belong to the rows createDefaultPlaylists inserts.
        return id > 10L;
    }

    public void onReady() {
    }

    /**
     * Media id, path and duration of one track, used by the migration and by imported playlists.
     */
    static class TrackInfo {
        long trackId;
        String path;
        long duration;

        TrackInfo(long trackId, String path, long duration) {
            this.trackId = trackId;
            this.path = path;
            this.duration = duration;
        }
    }

    /**
     * One tpls2 row still holding an old comma list of media ids.
     */
    private static class PlaylistRow {
        long id;
        String songIds;
        int status;

        PlaylistRow(long id, String songIds, int status) {
            this.id = id;
            this.songIds = songIds;
            this.status = status;
        }
    }

    /**
     * Entry count and summed durations as stored in tps, not yet divided by 1000.
     */
    private static class PlaylistStats {
        int count;
        long totalDuration;

        PlaylistStats() {
            this(0, 0L);
        }

        PlaylistStats(int count, long totalDuration) {
            this.count = count;
            this.totalDuration = totalDuration;
        }
    }

    /**
     * ok starts true and is set false on failure; count and totalDuration are the playlist's
     * values before a rewrite.
     */
    private static class ReplaceResult {
        boolean ok = true;
        int count = 0;
        long totalDuration = 0L;
    }

    /**
     * paths is ordered by first appearance, durations is a comma list for fillIds, and tracks
     * holds newly added tracks when collected, else null.
     */
    private static class QueryResult {
        String[] paths;
        String durations;
        List<Track> tracks;

        QueryResult(String[] paths, String durations, List<Track> tracks) {
            this.paths = paths;
            this.durations = durations;
            this.tracks = tracks;
        }
    }

    public static class AlbumSongs {
        public List<String> folders;
        public List<String> paths;
    }

    /**
     * trackCount includes subfolders; extra folders with no tracks carry -1.
     */
    public static class FolderCount {
        public String path;
        public int trackCount;

        FolderCount(String path, int trackCount) {
            this.path = path;
            this.trackCount = trackCount;
        }
    }

    public static class DeleteResult {
        boolean deleted = false;
        boolean removedFromPlaylists = false;
    }

    /**
     * ids is a comma list, empty when count is 0.
     */
    public static final class SongIdList {
        public String ids = "";
        public int count = 0;
    }

    /**
     * A limit of 0 or less reads everything, and negated turns the id list into NOT IN; the
     * setters return this for chaining.
     */
    private static class QueryParams {
        String ids;
        int limit;
        boolean withMinDuration;
        boolean sortByIds;
        boolean negated;

        QueryParams(int limit, boolean withMinDuration, boolean sortByIds, boolean negated) {
            this.limit = limit;
            this.withMinDuration = withMinDuration;
            this.sortByIds = sortByIds;
            this.negated = negated;
        }

        QueryParams copy() {
            return new QueryParams(limit, withMinDuration, sortByIds, negated);
        }

        QueryParams setIds(String ids) {
            this.ids = ids;
            return this;
        }

        QueryParams setSortByIds(boolean sortByIds) {
            this.sortByIds = sortByIds;
            return this;
        }

        QueryParams setLimit(int limit) {
            this.limit = limit;
            return this;
        }
    }

    /**
     * folder is compared with the folder part of each path, which ends in a slash, so a
     * non-recursive folder must end in one to match.
     */
    private static class FolderFilter extends SongFilter {
        String folder;
        // true — вместе с подпапками
        boolean recursive;

        FolderFilter(String folder, boolean recursive) {
            super();
            this.folder = folder;
            this.recursive = recursive;
        }

        @Override
        int kind() {
            return 3;
        }
    }

    private static class ArtistFilter extends SongFilter {
        long artistId;
        String artistName;

        ArtistFilter(long artistId, String artistName) {
            super();
            this.artistId = artistId;
            this.artistName = artistName;
        }

        @Override
        int kind() {
            return 2;
        }
    }

    private static class AlbumFilter extends SongFilter {
        long id;
        String album;
        String albumArtist;

        AlbumFilter(long id, String album, String albumArtist) {
            super();
            this.id = id;
            this.album = album;
            this.albumArtist = albumArtist;
        }

        @Override
        int kind() {
            return 1;
        }
    }

    /**
     * kind picks the branch in queryTracks: 1 album, 2 artist, 3 folder.
     */
    private abstract static class SongFilter {
        abstract int kind();
    }

    /**
     * Non-static, so each instance is tied to a MusicDatabase; title and tracks feed
     * createOrUpdateImportedPlaylist.
     */
    public class ImportablePlaylist {
        long id;
        String title;
        List<TrackInfo> tracks;

        ImportablePlaylist(long id, String title, List<TrackInfo> tracks) {
            this.id = id;
            this.title = title;
            this.tracks = tracks;
        }
    }

    // Заполнение длительности для записей статистики с нулевой длительностью
    private static class DurationFixer {
        private static final String[] projection = {"_id", "_data", "duration"};

        /**
         * Paths of txps rows with duration 0 whose file still exists, up to limit rows with -1
         * meaning no limit; null when no row or no file qualifies.
         */
        static String[] findZeroDurationPaths(SQLiteDatabase db, int limit) {
            String sql = "SELECT txpsc1 FROM txps WHERE txpsc5=0 LIMIT " + limit;
            String[] result = null;
            Cursor c = db.rawQuery(sql, null);
            int count = c.getCount();
            if (count > 0) {
                String[] found = new String[count];
                int existing;
                if (c.moveToFirst()) {
                    existing = 0;
                    do {
                        String path = c.getString(0);
                        if (new File(path).exists()) {
                            found[existing] = path;
                            existing++;
                        }
                    } while (c.moveToNext());
                } else {
                    existing = 0;
                }
                // A shorter array is made when some files are gone.
                if (existing < count) {
                    if (existing != 0) {
                        result = new String[existing];
                        System.arraycopy(found, 0, result, 0, existing);
                    }
                } else {
                    result = found;
                }
            }
            c.close();
            return result;
        }

        /**
         * Looks the paths up in the media library with a positive duration, one ? per path, and
         * writes that duration into matching txps rows still holding 0, all in one transaction; an
         * error rolls them back without a report.
         */
        static void updateDurations(Context context, SQLiteDatabase db, String[] paths) {
            if (paths != null && paths.length != 0) {
                StringBuilder sel = new StringBuilder();
                sel.append("duration");
                sel.append(">0 AND ");
                sel.append("_data");
                sel.append(" IN (?");
                for (int i = 1; i < paths.length; i++) {
                    sel.append(',');
                    sel.append('?');
                }
                sel.append(')');
                Cursor c = context.getContentResolver()
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, sel.toString(), paths, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        db.beginTransaction();
                        try {
                            Object[] values = {0L, ""};
                            do {
                                values[0] = c.getLong(2);
                                values[1] = c.getString(1);
                                db.execSQL("UPDATE txps SET txpsc5=? WHERE txpsc5=0 AND txpsc1=?", values);
                            } while (c.moveToNext());
                            db.setTransactionSuccessful();
                        } catch (Throwable e) {
                        } finally {
                            db.endTransaction();
                        }
                    }
                    c.close();
                }
            }
        }
    }
}
