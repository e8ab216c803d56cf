package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Stand-in for Android's MediaStore (the device's media database), which Robolectric lacks: a
 * provider for the "media" authority over an in-memory SQLite database. It holds only the rows
 * inserted into it: audio files, genres and playlists, and their members. The app's selections
 * and sort orders run on the tables as given, wrapped in parentheses as MediaStore does, so a
 * selection may close them to add a GROUP BY. Member URIs read views that join the members with
 * their audio rows. Album and artist ids, when not given, are the same for the same name.
 */
public final class MediaStoreProvider extends ContentProvider {
    // Path (any volume), table queried, table written, filter on the id in the path, column
    // that an insert sets to that id.
    private static final String[][] ROUTES = {
            {"*/audio/media", "audio", "audio", null, null},
            {"*/audio/media/#", "audio", "audio", "_id=?", null},
            {"*/audio/media/#/genres", "audio_genres", "audio_genres",
                    "_id IN (SELECT genre_id FROM audio_genres_map WHERE audio_id=?)", null},
            {"*/audio/genres", "audio_genres", "audio_genres", null, null},
            {"*/audio/genres/#", "audio_genres", "audio_genres", "_id=?", null},
            {"*/audio/genres/#/members", "genre_members", "audio_genres_map", "genre_id=?", "genre_id"},
            {"*/audio/genres/all/members", "genre_members", "audio_genres_map", null, null},
            {"*/audio/playlists", "audio_playlists", "audio_playlists", null, null},
            {"*/audio/playlists/#", "audio_playlists", "audio_playlists", "_id=?", null},
            {"*/audio/playlists/#/members", "playlist_members", "audio_playlists_map", "playlist_id=?",
                    "playlist_id"},
            {"*/file", "audio", "audio", null, null},
            {"*/file/#", "audio", "audio", "_id=?", null},
    };
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < ROUTES.length; i++) {
            matcher.addURI("media", ROUTES[i][0], i);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_artist TEXT,"
                + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " _size INTEGER, mime_type TEXT, is_music INTEGER, is_ringtone INTEGER,"
                + " is_notification INTEGER, is_alarm INTEGER, parent INTEGER, storage_id INTEGER)");
        db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio_id, genre_id"
                + " FROM audio_genres_map JOIN audio ON audio._id=audio_id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT audio.*, audio_id, playlist_id, play_order"
                + " FROM audio_playlists_map JOIN audio ON audio._id=audio_id");
        // As in MediaStore, deleting an audio row also takes it out of its genres and playlists.
        db.execSQL("CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN"
                + " DELETE FROM audio_genres_map WHERE audio_id=old._id;"
                + " DELETE FROM audio_playlists_map WHERE audio_id=old._id; END");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] route = route(uri);
        return db.query(route[1], projection, where(route[3], selection), args(route[3], uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] route = route(uri);
        ContentValues row = new ContentValues(values);
        if (route[4] != null) {
            row.put(route[4], Long.parseLong(id(uri)));
        }
        if (route[2].equals("audio")) {
            deriveId(row, "album_id", "album");
            deriveId(row, "artist_id", "artist");
        }
        Uri result = ContentUris.withAppendedId(uri, db.insertOrThrow(route[2], null, row));
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        int count = db.delete(route[2], where(route[3], selection), args(route[3], uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        int count = db.update(route[2], values, where(route[3], selection), args(route[3], uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The device's media scanner (MediaStore.scanFile, "scan_file"): a file on disk gets a row
     * from its tags and audio header, or keeps its row with the size and date brought up to date;
     * a file gone from disk loses its row.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        File file = new File(arg);
        String[] path = {file.getAbsolutePath()};
        Uri media = Uri.parse("content://media/external/audio/media");
        Bundle out = new Bundle();
        if (!file.isFile()) {
            delete(media, "_data=?", path);
            return out;
        }
        ContentValues row = new ContentValues();
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id),-1) FROM audio WHERE _data=?", path);
        if (id > -1) {
            update(media, row, "_data=?", path);
        } else {
            String name = file.getName();
            row.put("_data", path[0]);
            row.put("_display_name", name);
            row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("date_added", file.lastModified() / 1000);
            row.put("is_music", 1);
            try {
                AudioFile audio = AudioFileIO.read(file);
                row.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
                Tag tag = audio.getTag();
                if (tag != null && !tag.getFirst(FieldKey.TITLE).isEmpty()) {
                    row.put("title", tag.getFirst(FieldKey.TITLE));
                    row.put("artist", tag.getFirst(FieldKey.ARTIST));
                    row.put("album", tag.getFirst(FieldKey.ALBUM));
                }
            } catch (Exception e) {
                // not audio the scanner can read: the row keeps the file's name only
            }
            id = ContentUris.parseId(insert(media, row));
        }
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(media, id));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String[] route(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ROUTES[code];
    }

    // The first numeric path segment, the one the route's filter and insert column refer to.
    private static String id(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            if (segment.matches("\\d+")) {
                return segment;
            }
        }
        return null;
    }

    private static String where(String filter, String selection) {
        if (selection == null || selection.isEmpty()) {
            return filter;
        }
        return filter == null ? "(" + selection + ")" : filter + " AND (" + selection + ")";
    }

    // The id in the path, when the route filters on it, goes before the caller's arguments.
    private static String[] args(String filter, Uri uri, String[] selectionArgs) {
        if (filter == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = id(uri);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    // Gives a row without idColumn the id of an earlier row with the same name, or a new one.
    private void deriveId(ContentValues row, String idColumn, String nameColumn) {
        if (row.containsKey(idColumn)) {
            return;
        }
        String name = row.getAsString(nameColumn);
        row.put(idColumn, DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + idColumn
                + " FROM audio WHERE IFNULL(" + nameColumn + ",'')=? LIMIT 1), (SELECT IFNULL(MAX(" + idColumn
                + "),0)+1 FROM audio))", new String[]{name == null ? "" : name}));
    }
}
