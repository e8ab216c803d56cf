/*
 * Maps Android content, document and file URIs to filesystem paths, lists and compares media files
 * on disk, and finds Storage Access Framework documents for paths on removable storage, alongside
 * small file, bitmap and asset helpers. resolveUriPath tries provider-specific document ids, then
 * MediaStore `_data` queries, then guesses of existing paths under external storage, and keeps the
 * last URI and its non-null path in static fields as a one-entry cache. listMediaFilesSorted and
 * countMismatches together take a name-ordered snapshot of a folder tree and count the entries
 * that were added, removed or changed. For writing, getDocumentFile and getDocumentFileRequesting
 * canonicalise a path, let resolveStorageRoot find the volume root it lives on, and let
 * findDocumentFile walk the app's persisted writable tree grants down to the matching document.
 * When no document is found and a request code is given, requestSdCardAccess asks the user for
 * access through a system intent or an explanatory dialog.
 */
package mr.dzianis.music_player.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.NameSize;
import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

/**
 * All members are static, and the only shared mutable state is the resolveUriPath cache pair and
 * the diagnostic builder used by resolveStorageRoot.
 */
public class FileUtils {
    /**
     * Cache key for resolveUriPath: the string form of the last URI that resolved to a non-null
     * path. It is cleared whenever a resolution yields null, so failing URIs are worked out again
     * on every call.
     */
    private static String lastUri;
    /**
     * Path returned for lastUri. It is stored even when the file does not exist, so a later call
     * with the same URI returns it without any checks.
     */
    private static String lastPath;
    /**
     * Diagnostic text built by resolveStorageRoot while it searches for a storage root. It is set
     * to null only after being logged; otherwise the last built text stays here until the next
     * search replaces it.
     */
    private static StringBuilder sb;

    /**
     * Shared zero-length result from listFilesSafe, so callers can loop over a listing without
     * checking for null.
     */
    private static final File[] EMPTY_FILES = new File[0];
    /**
     * Case-insensitive order by NameSize.name. countMismatches depends on both of its arrays being
     * sorted with exactly this comparison.
     */
    private static final Comparator<NameSize> BY_NAME =
        (a, b) -> a.name.compareToIgnoreCase(b.name);
    private static final Comparator<File> BY_PATH =
        (a, b) -> a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath());

    /**
     * Resolves full path by the content or download URI.
     */
    public static String resolveUriPath(Context context, Uri uri) {
        // A null URI gives null without touching the cache. Document URIs are handled per provider
        // authority, and every other URI is handled by its scheme. Paths found by heuristics are
        // marked as guessed so that they get reported.
        if (uri == null) return null;
        String uriString = uri.toString();
        // Cache hit. Only non-null results are ever stored, so a URI that failed last time is
        // never answered from here.
        if (uriString.equals(lastUri)) return lastPath;
        // isAlbumArt marks MediaStore album art paths, which skip guessing and the existence
        // check. guessed marks paths found by heuristics instead of provider answers, and source
        // tags the branch taken for the log.
        boolean isAlbumArt = false;
        boolean guessed = false;
        boolean report = true;
        boolean isDoc = false;
        String fpath = null;
        String store = "";
        String source = "";

        // Primary external storage root, used as the base for most guesses. If it is unavailable,
        // store stays "" and candidates such as "/Download/a.mp3" are tried at the filesystem
        // root.
        File extStore = Environment.getExternalStorageDirectory();
        if (extStore != null) {
            store = extStore.getAbsolutePath();
        }

        // DocumentsContract.isDocumentUri exists only from KitKat on, so older releases always go
        // to the scheme handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String uriAuthority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);

            // DownloadsProvider
            if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
                source = "D:";
                // A "raw:" document id carries the file path after its four-character prefix, e.g.
                // "raw:/storage/emulated/0/Download/a.mp3" gives
                // "/storage/emulated/0/Download/a.mp3". This is taken as is, without an existence
                // check here.
                if (docId.startsWith("raw:")) {
                    fpath = docId.substring(4);
                    source = "D:raw";
                }
                if (fpath == null) {
                    // Try the display name inside the Download folder
                    String displayName = queryDisplayName(context, uri);
                    if (displayName != null) {
                        String candidate = store + "/Download/" + displayName;
                        fpath = existingPathOrNull(candidate);
                        source = "D:d";
                    }
                }
                if (fpath == null) {
                    // A numeric id is appended as a row id to each of the three downloads content
                    // URIs in turn. The `_data` column of the first one that answers is used, and
                    // source ends up naming the last prefix tried.
                    String[] contentPrefixes = new String[]{"content://downloads/public_downloads",
                            "content://downloads/all_downloads",
                            "content://downloads/my_downloads"};
                    for (String sv : contentPrefixes) {
                        source = "D:" + sv;
                        Uri contentUri;
                        try {
                            contentUri = ContentUris.withAppendedId(
                                    Uri.parse(sv), Long.valueOf(docId));
                        } catch (Throwable e) {
                            int i = 2;
                            while (i-- > 0) {
                                int mode = (Integer) RecentStack.select(1);
                                int next = 0;
                                switch (mode) {
                                    case 1:
                                        if (RecentStack.getCurrentIndex() > 0) {
                                            next = 2;
                                        }
                                        break;
                                    case 2:
                                        if (RecentStack.getCurrentIndex() < 0) {
                                            next = 3;
                                        }
                                        break;
                                }
                                RecentStack.setCurrentIndex(next);
                            }
                            // A non-numeric document id makes Long.valueOf throw, so this prefix
                            // is skipped with a null URI and the loop goes on to the next one.
                            contentUri = null;
                        }
                        if (contentUri != null) {
                            fpath = queryDataPath(context, contentUri);
                            if (fpath != null) break;
                        }
                    }
                }

                // ExternalStorageProvider
            } else if ("com.android.externalstorage.documents".equals(uriAuthority)) {
                source = "E:";
                String[] pp;
                // Ids have the form "volume:relative path". "primary:Music/a.mp3" maps to store +
                // "/Music/a.mp3", and "1A2B-3C4D:Music/a.mp3" maps to
                // "/storage/1A2B-3C4D/Music/a.mp3". An id without a colon leaves the path null.
                int colon = docId.indexOf(':');
                if (colon > -1) {
                    pp = new String[]{docId.substring(0, colon), docId.substring(colon + 1)};

                    if ("primary".equalsIgnoreCase(pp[0])) {
                        String candidate = store + "/" + pp[1];
                        fpath = existingPathOrNull(candidate);
                    } else {
                        fpath = existingPathOrNull("/storage/" + pp[0] + "/" + pp[1]);
                    }
                }

                // MediaProvider
            } else if ("com.android.providers.media.documents".equals(uriAuthority)) {
                source = "M:";
                int colon = docId.indexOf(':');
                // Ids look like "audio:42". Image and audio ids query the matching external
                // MediaStore table with _id=42 for its `_data` value, and any other type queries
                // nothing.
                if (colon > -1) {
                    String docType = docId.substring(0, colon);
                    String mediaId = docId.substring(colon + 1);
                    Uri contentUri = null;

                    if ("image".equalsIgnoreCase(docType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equalsIgnoreCase(docType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        fpath = queryDataColumn(context, contentUri, "_id=?", new String[]{mediaId});
                    }
                }
            }
            // A last resort for every authority, including those not handled above: a "raw:" id is
            // used as a path and marked as guessed, so the result is reported.
            if (fpath == null) {
                if (docId.startsWith("raw:")) {
                    Logger.logMessage("DU:0raw.");
                    guessed = true;
                    fpath = docId.substring(4);
                }
            }
            // isDoc only feeds the report log.
            isDoc = true;
        } else {
            String scheme = uri.getScheme();
            // A file URI's path is returned directly. Whether the file exists is checked only
            // afterwards, for the report.
            if ("file".equalsIgnoreCase(scheme)) {
                fpath =  uri.getPath();
            } else if ("content".equalsIgnoreCase(scheme)) {
                // downloads authority
                String authority = uri.getAuthority();
                String path = uri.getPath();
                // For the "downloads" authority, guessed is set before the lookup, so even a found
                // path is reported.
                if ("downloads".equals(authority)) {
                    guessed = true;
                    String displayName = queryDisplayName(context, uri);
                    if (displayName != null) {
                        String candidate = store + "/Download/" + displayName;
                        fpath = existingPathOrNull(candidate);
                    }
                }
                if (fpath == null) {
                    // Try to query "_data" of the item
                    fpath = queryDataPath(context, uri);
                    Logger.logMessage("query clmn p: " + fpath);
                    if (fpath != null) {
                        if (fpath.startsWith("content://") || fpath.startsWith("file://")) {
                            Logger.logMessage("   dc ---");
                            Logger.logMessage("      u: " + uri);
                            Logger.logMessage("     up: " + uri.getPath());
                            Logger.logException(new TypeNotPresentException("dc path", null));

                            Uri dataUri = Uri.parse(fpath);

                            if (!dataUri.equals(uri)) {
                                return resolveUriPath(context, dataUri);
                            }
                        }
                    }
                }
                // common data file paths
                if (path != null && path.length() > 1) {
                    // Album art paths skip all guessing below. They keep only a path already
                    // returned by the `_data` query, and stay null otherwise.
                    isAlbumArt = path.startsWith("/external/audio/albumart/");
                    if (!isAlbumArt && fpath == null){
                        guessed = true;
                        // Cuts the path at the first "/storage/", e.g.
                        // "/root/storage/emulated/0/Music/a.mp3" becomes
                        // "/storage/emulated/0/Music/a.mp3", if that file exists.
                        fpath = findExistingSubpath(path, "/storage/");
                        // Searching from index 9 skips "/external" and drops its first segment:
                        // "/external/Music/a.mp3" gives the tail "/Music/a.mp3", tried under store
                        // and then under "/storage".
                        if (fpath == null && path.startsWith("/external")) {
                            int slash = path.indexOf('/', 9);
                            if (slash > -1) {
                                String tail = path.substring(slash);
                                fpath = existingPathOrNull(store + tail);
                                if (fpath == null) {
                                    fpath = existingPathOrNull("/storage" + tail);
                                }
                            }
                        }
                        if (fpath == null) {
                            fpath = findExistingSubpath(path, "/mnt/");
                        }
                        if (fpath == null) {
                            fpath = findExistingSubpath(path, "/sdcard/");
                        }
                        if (fpath == null) {
                            fpath = findExistingSubpath(path, "/removable/");
                        }
                        if (fpath == null) {
                            fpath = findExistingSubpath(path, "/data/");
                        }
                        // substring(10) keeps the slash after "/downloads", so "/downloads/a.mp3"
                        // tries store + "/Download/a.mp3" and then store + "/a.mp3".
                        if (fpath == null && path.startsWith("/downloads/")) {
                            String tail = path.substring(10);
                            fpath = existingPathOrNull(store + "/Download" + tail);
                            if (fpath == null) {
                                fpath = existingPathOrNull(store + tail);
                            }
                        }
                        // "/bluetooth/a.mp3" becomes store + "/a.mp3".
                        if (fpath == null && path.startsWith("/bluetooth/")) {
                            fpath = existingPathOrNull(store + path.substring(10));
                        }
                        if (fpath == null) {
                            // The whole URI path is tried under the storage root, e.g.
                            // "/Music/a.mp3" gives store + "/Music/a.mp3".
                            fpath = existingPathOrNull(store + path);
                        }

                        // Drops the first segment, so "/files/Music/a.mp3" gives store +
                        // "/Music/a.mp3".
                        if (fpath == null) {
                            int slash = path.indexOf('/', 1);
                            if (slash > -1) {
                                String tail = path.substring(slash);
                                fpath = existingPathOrNull(store + tail);
                            }
                        }

                        // One- and two-segment paths are tried in the Download folder: "/a.mp3"
                        // and "/x/a.mp3" both give store + "/Download/a.mp3". Paths with three or
                        // more segments get no candidate here.
                        if (fpath == null) {
                            int slash = path.indexOf('/', 1);
                            if (slash < 0) {
                                fpath = existingPathOrNull(store + "/Download" + path);
                            } else {
                                int nextSlash = path.indexOf('/', slash + 1);
                                if (nextSlash < 0) {
                                    String tail = path.substring(slash);
                                    fpath = existingPathOrNull(store + "/Download" + tail);
                                }
                            }
                        }
                    }
                } else {
                    String query = uri.getQuery();
                    if (query != null) {
                        String fps = extractQueryPath(query);

                        Logger.logMessage("   qr ---");
                        Logger.logMessage("      u: " + uri);
                        Logger.logMessage("     up: " + uri.getPath());
                        Logger.logMessage(" Q Path: " + fps);
                        Logger.logException(new TypeNotPresentException("qr path", null));

                        if (fps != null) {
                            Uri queryUri = Uri.parse(fps);
                            if (!queryUri.equals(uri)) {
                                return resolveUriPath(context, queryUri);
                            }
                        }
                    }
                }
            }
        }
        // report starts true. An existing path is reported only when guessed is set.
        // A path that does not exist is always reported. A null result is left unreported only for
        // album art, unless guessed was set.
        if (fpath != null) {
            // Any non-null result is cached, including one whose file is missing. The existence
            // test below decides only whether the result is logged.
            lastUri = uriString;
            lastPath = fpath;
            if (!isAlbumArt && !new File(fpath).exists()) {
                Logger.logMessage("--- NOT Exists");
            } else {
                report = guessed;
            }
        } else {
            lastPath = null;
            lastUri = null;
            if (isAlbumArt) report = guessed;
        }
        if (report) {
            Logger.logMessage("idu: " + isDoc);
            Logger.logMessage("  h: " + source);
            Logger.logMessage("  u: " + uri);
            Logger.logMessage(" up: " + uri.getPath());
            Logger.logMessage("path: " + fpath);
            if (fpath == null) {
                Logger.logException(new TypeNotPresentException("cpue", null));
            } else {
                Logger.logException(new ArrayStoreException("cpuenn"));
            }
        }
        return fpath;
    }

    // get data column content
    public static String queryDataPath(Context context, Uri uri) {
        // With no selection, the provider's first row is used. The result is null when the query
        // fails, the cursor is empty or the `_data` column is absent.
        return queryDataColumn(context, uri, null, null);
    }

    // get display name content
    private static String queryDisplayName(Context context, Uri uri) {
        // Reads the first row's display name and returns null when there is no cursor, no row or
        // no such column. This method catches nothing, so an exception thrown by the provider
        // reaches the caller.
        String val = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_display_name"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_display_name");
                if (index > -1) val = cursor.getString(index);
            }
            cursor.close();
        }
        return val;
    }

    /**
     * Only readable volumes that report themselves as removable; the internal volume is left out.
     */
    private static List<StorageRoot> listRemovableVolumes(Context context) {
        return collectStorageVolumes(context, true);

    }

    /**
     * Keeps the trailing slash: "/a/b/c.mp3" gives "/a/b/". A path with no slash gives "". A null
     * path throws.
     */
    public static String getParentDir(String path) {
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1);
    }

    /**
     * Same as getParentDir, except that a null path gives null instead of throwing.
     */
    public static String getParentDirOrNull(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1);
    }

    // path must end with '/'
    public static String getGrandparentDir(String path) {
        // Starting two characters from the end steps over the required trailing slash. "/a/b/"
        // searches from index 3, finds the slash at 2 and gives "/a/". "/" and "a/" find no slash
        // and give null.
        int startIndex = path.length() - 2;
        int slash = path.lastIndexOf('/', startIndex);
        if (slash > -1)
            return path.substring(0, slash + 1);
        return null;
    }

    /**
     * A successful probe returns at once. Otherwise the method tries to set the write bit. If
     * setWritable reports false, it gives up without probing again; if setWritable throws, it
     * probes once more.
     */
    public static boolean ensureWritable(String path) {
        File file = new File(path);
        if (isWritable(file)) return true;
        try {
            if (!file.setWritable(true)) return false;
        } catch (Throwable e) {
            // ignore and check again
        }
        return isWritable(file);
    }

    //--------------------------------------------------------
    // get all music files in the specified path recursively
    public static NameSize[] listMediaFiles(String path) {
        // Collects every visible regular file, not only audio, in directory-listing order without
        // sorting. Each entry pairs an absolute path with a modification time in whole seconds.
        List<NameSize> list = new ArrayList<>();
        collectMediaFiles(path, list);
        return list.toArray(new NameSize[0]);
    }

    //--------------------------------------------------------
    // get all music files and sort them by name
    public static NameSize[] listMediaFilesSorted(String path) {
        // Sorting by BY_NAME puts the result in the order countMismatches needs to merge two
        // snapshots.
        NameSize[] result = listMediaFiles(path);
        Arrays.sort(result, BY_NAME);
        return result;
    }

    /**
     * Succeeds when the parent exists or when mkdirs succeeds on either of two attempts. The path
     * must have a parent component: for a bare name such as "a.mp3", getParentFile is null and the
     * call throws.
     */
    public static boolean ensureParentDirs(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        return dir.exists() || dir.mkdirs() || dir.mkdirs();
    }

    /**
     * Trailing slashes are stripped and the leading slash is kept. "/a/b/" gives "/b". "b", "" and
     * "/" all give "/", because no earlier slash is found.
     */
    public static String getLastPathSegment(String path) {
        int end = path.length();
        while(end > 0 && path.charAt(end - 1) == '/') {
            --end;
        }
        if (end > 0) {
            int sep = path.lastIndexOf('/', end - 1);
            if (sep > -1) {
                return path.substring(sep, end);
            }
        }
        return "/";
    }

    private static String extractQueryPath(String query) {
        int from = 0;
        while (true) {
            from = query.indexOf('=', from);
            if (from > -1) {
                from++;
                if (query.startsWith("file://", from) || query.startsWith("content://", from)) {
                    int next = query.indexOf('&', from);
                    if (next < 0) {
                        next = query.length();
                    }
                    return query.substring(from, next);
                }
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the candidate unchanged when something exists there, so a directory passes as well
     * as a file.
     */
    private static String existingPathOrNull(String path) {
        return new File(path).exists() ? path : null;
    }

    // get path of all removable storage volumes
    public static String[] listRemovableVolumePaths(Context context) {
        // Volume roots in the order the storage manager reports them. An empty array means no
        // readable removable volume was found or the lookup failed.
        List<StorageRoot> volumes = listRemovableVolumes(context);
        String[] result = new String[volumes.size()];
        for (int i = 0; i < volumes.size(); i++) {
            result[i] = volumes.get(i).path;
        }
        return result;
    }

    /**
     * listFiles gives null for a non-directory or on an I/O error. Such a listing is retried once
     * and then replaced by EMPTY_FILES.
     */
    public static File[] listFilesSafe(File dir) {
        File[] files = dir.listFiles();
        if (files == null) files = dir.listFiles(); // retry
        return files != null ? files : EMPTY_FILES;
    }

    /**
     * Shows the access-denied text followed by the "later" hint as one two-line message.
     */
    private static void showAccessDeniedMessage(Context context) {
        String text = context.getString(R.string.access_denied) + "\n"
                + context.getString(R.string.blg_later);
        UiHelper.showMessage(text);
    }

    /**
     * Like deleteFile, a directory is removed only if it is empty, and failures come back as
     * false.
     */
    public static boolean deletePath(String path) {
        return deleteFile(new File(path));
    }

    //---------------------------------------------------------------------
    // get sub-folders list sorted in alphabet order
    public static List<FolderItem> listSubfolders(String root, String parent) {
        // Keeps visible subdirectories that have no ".nomedia" file. Each item stores the folder
        // name and the parent string exactly as passed in. Items are sorted case-insensitively by
        // name.
        List<FolderItem> items = new ArrayList<>();
        File dir = new File(parent);
        for (File f : listFilesSafe(dir)) {
            if (f.isDirectory() && !f.isHidden() && ! new File(f, ".nomedia").exists()) {
                items.add(new FolderItem(f.getName(), parent));
            }
        }
        Collections.sort(items, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        return items;
    }

    /**
     * Cuts the path at the first occurrence of marker and keeps the rest only if it exists. A path
     * without the marker gives null.
     */
    private static String findExistingSubpath(String path, String marker) {
        int idx = path.indexOf(marker);
        if (idx > -1) {
            path = path.substring(idx);
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Opening in "rw" mode creates the file when it is missing, so a probe on an absent path
     * leaves an empty file behind. A directory cannot be opened this way and always reports false.
     * channel.lock() blocks until an exclusive lock is granted.
     */
    public static boolean isWritable(File file) {
        // Closing raf also closes its channel, whether or not locking failed.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            FileLock lock = channel.lock();
            lock.release();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * One retry, as deleteFileRetry does.
     */
    public static boolean deletePathRetry(String path) {
        return deleteFileRetry(new File(path));
    }

    /**
     * The second attempt runs only when the first returns false or throws.
     */
    public static boolean deleteFileRetry(File f) {
        return deleteFile(f) || deleteFile(f);
    }

    /**
     * App-specific external cache directory with a trailing slash, or null when external storage
     * is not available.
     */
    public static String getExternalCachePath() {
        File appDir = App.getInstance().getExternalCacheDir();
        if (appDir != null) {
            return appDir.getAbsolutePath() + "/";
        }
        return null;
    }

    /**
     * createNewFile gives false when the file already exists, and that is returned without a
     * retry. Only an exception, such as a missing parent directory, triggers the second attempt.
     */
    public static boolean createEmptyFile(String path) {
        boolean result;
        File file = new File(path);
        try {
            result = file.createNewFile();
        } catch (Throwable t) {
            try {
                result = file.createNewFile(); // retry
            } catch (Throwable t2) {
                result = false;
            }
        }
        return result;
    }

    // Parse SD path from the system full path.
    //    /storage/XXXX-XXXX/Android/data => /storage/XXXX-XXXX
    public static Pattern STORAGE_PATH_PATTERN = Pattern.compile(
            "/((storage)|(mnt/media_rw))/[0-9A-F]{4}-[0-9A-F]{4}/");

    //---------------------------------------------------------------------
    // Find the storage root path containing the given file.
    //    /storage/XXXX-XXXX/Android/data => /storage/XXXX-XXXX
    private static String resolveStorageRoot(Context context, File f, String fpc) {
        // Strategies run in order, and the first one that succeeds returns: a known volume prefix,
        // the storage-id pattern, primary storage, environment variables, other volumes' app
        // directories, a walk up the canonical path comparing total space, and finally MediaStore
        // top-level folders. f is matched by its absolute path, and fpc, the canonical path,
        // drives every fallback.
        String sffp = f.getAbsolutePath();            // absolute path
        Logger.logMessage("sffp: " + sffp);
        Logger.logMessage("sffa: " + fpc);

        // try to find a matching storage volume
        List<StorageRoot> storageVolumes = collectStorageVolumes(
                context, false);
        String result = null;
        // Internal storage is included here (skipInternal false), so a file on primary storage
        // yields the primary root. The first volume whose path is a string prefix of the absolute
        // path wins.
        for (StorageRoot volume : storageVolumes) {
            Logger.logMessage("v: " + volume.path);
            // the path starts with the storage volume path
            if (sffp.startsWith(volume.path)) {
                result = volume.path;
                break;
            }
        }
        // try to parse the storage path
        if (result == null) {
            // Files under this preloaded music folder return null at once, without any of the
            // fallbacks below.
            if (sffp.indexOf("/media/Pre-loaded/Music/") > -1) {
                return null;
            } else {
                // special treatment
               Matcher m = STORAGE_PATH_PATTERN.matcher(sffp);
                if (m.find(0)) {
                    // The pattern must match at the very start of the path. It matches "/storage/"
                    // or "/mnt/media_rw/" followed by an id of two groups of four uppercase hex
                    // digits. end()-1 drops the trailing slash, so
                    // "/storage/1A2B-3C4D/Music/a.mp3" gives "/storage/1A2B-3C4D".
                    if (m.start() == 0) {
                        result = sffp.substring(0, m.end()-1);
                        Logger.logMessage("fdsp: " + result);

                        Logger.logException(new RuntimeException("trouble is"));
                    }
                }
            }
        }

        // Everything below works on the canonical path only, and returns null if there is none.
        if (result != null) return result;

        Logger.logException(new RuntimeException("trouble"));

        // as a fallback, check if the canonical path is external storage path
        if (fpc == null) return null;
        // A canonical path under primary external storage returns that root, from getPath rather
        // than getAbsolutePath.
        File extStore = Environment.getExternalStorageDirectory();
        if (extStore != null) {
            String paf = extStore.getPath();
            if (fpc.startsWith(paf)) {
                Logger.log(Log.ERROR, "F", "sffp: fpc: " + fpc);
                Logger.logException(new NullPointerException("ext=rem"));
                return paf;
            }
        }
        // These variables hold mount points joined by File.pathSeparator. SECONDARY_STORAGE is
        // used when set, otherwise EXTERNAL_SDCARD_STORAGE, and the first mount point that
        // prefixes fpc wins.
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorage == null || secondaryStorage.isEmpty()) {
            secondaryStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        }
        if (secondaryStorage != null && !secondaryStorage.isEmpty()) {
            for (String mp : secondaryStorage.split(File.pathSeparator)) {
                if (fpc.startsWith(mp)) {
                    return mp;
                }
            }
        }
        // getExternalFilesDirs returns one app directory per volume, and the primary one is
        // skipped by comparing it with getExternalFilesDir. Cutting at "/Android/data" leaves that
        // volume's root, canonicalised when possible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File dir = context.getExternalFilesDir("external");
            for (File sf : context.getExternalFilesDirs("external")) {
                if (sf == null || sf.equals(dir)) continue;
                int index = sf.getAbsolutePath().lastIndexOf("/Android/data");
                if (index > 0) {
                    String anotherStorage = sf.getAbsolutePath().substring(0, index);
                    try {
                        anotherStorage = new File(anotherStorage).getCanonicalPath();
                    } catch (Throwable e) {
                        // keep the non-canonical path
                    }
                    if (fpc.startsWith(anotherStorage)) {
                        result = anotherStorage;
                        break;
                    }
                }
            }
        }

        if (result != null) return result;

        boolean loggit = false;

        // A fresh builder for this search's diagnostics. It is logged, and dropped, only if loggit
        // ends up true.
        sb = new StringBuilder();

        sb.append("sffp: p: ").append(f.getPath())
                .append(", cp: ").append(fpc);
        File file;
        long totalSpace = 0;

        // get total space on the drive pointed by the original path
        try {
            // Total space of the volume under fpc; getTotalSpace gives 0 for a path that does not
            // exist. Each ancestor is compared with this value below.
            file = new File(fpc);
            totalSpace = file.getTotalSpace();
            sb.append(", its:").append(totalSpace);
        } catch (Throwable t) {
            sb.append(", its exp");
            loggit = true;
        }

        int i = 2;
        while (i-- > 0) {
            int mode = (Integer) RecentStack.select(1);
            int next = 0;
            switch (mode) {
                case 1:
                    if (RecentStack.getCurrentIndex() > 0) {
                        next = 2;
                    }
                    break;
                case 2:
                    if (RecentStack.getCurrentIndex() < 0) {
                        next = 3;
                    }
                    break;
            }
            RecentStack.setCurrentIndex(next);
        }

        // find the topmost parent folder with total space matching the original path total space
        int slash = fpc.length();
        // Walks up fpc and keeps the highest ancestor whose total space equals the file's. For
        // "/storage/AB/Music/a.mp3" it checks "/storage/AB/Music" and then "/storage/AB";
        // "/storage" reports a different size and stops the walk, leaving "/storage/AB".
        // Decrementing slash makes the next lastIndexOf start before the slash just used.
        while (true) {
            slash = fpc.lastIndexOf('/', slash);
            if (slash <= -1) break;
            String ps = fpc.substring(0, slash);
            file = new File(ps);
            sb.append(",,").append(ps);

            try {
                File checkFile = new File(ps);
                long parentSpace = checkFile.getTotalSpace();
                sb.append("||").append(parentSpace);

                // Stops at the first ancestor reporting 0 or a different size. The root ancestor
                // "" usually stops the walk this way.
                if (parentSpace == 0 || parentSpace != totalSpace) {
                    break;
                }
                result = ps;
            } catch (Throwable t) {
                sb.append(", ts exp");
                loggit = true;
                break;
            }
            slash--;
        }
        // An all-blank candidate counts as not found, so the MediaStore fallback runs.
        if (result != null && result.trim().isEmpty()) {
            result = null;
        }
        if (result == null) {
            String[] storagePaths = null;
            sb.append(", st-nl");
            // the MediaStore fallback is always reported
            loggit = true;

            // ask MediaStore for the top level folders grouped by storage
            try {
                // The selection closes its own parenthesis to append a GROUP BY on storage_id,
                // asking for one top-level row with parent 0 per storage.
                Uri uri = MediaStore.Files.getContentUri("external");
                // Index 0 is the DATA column, the only one in the projection.
                int id = 0;
                Cursor cursor = context.getContentResolver().query(
                        uri, new String[]{MediaStore.Files.FileColumns.DATA},
                        "parent=0) GROUP BY (storage_id",
                        null, null);
                if (cursor != null) {
                    // A cursor with no rows leaves storagePaths null.
                    if (!cursor.moveToFirst()) storagePaths = null; else {
                        List<String> list = new ArrayList<>(cursor.getCount());
                        do {
                            String dp = cursor.getString(id);
                            if (dp != null) {
                                // Drops the last segment of each top-level item, so
                                // "/storage/AB/Music" gives "/storage/AB". Entries with their only
                                // slash at index 0 are skipped.
                                int q = dp.lastIndexOf('/');
                                if (q > 0) {
                                    dp = dp.substring(0, q);
                                    list.add(dp);
                                    sb.append(",,").append(dp);
                                }
                            }
                        } while (cursor.moveToNext());

                        if (list.size() > 0) {
                            storagePaths = list.toArray(new String[0]);
                        } else storagePaths = null;
                    }
                    cursor.close();
                }

                // The same query is repeated once when the first attempt gave no usable paths.
                if (storagePaths == null) {
                    cursor = context.getContentResolver().query(
                            uri, new String[]{MediaStore.Files.FileColumns.DATA},
                            "parent=0) GROUP BY (storage_id",
                            null, null);
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) storagePaths = null; else {
                            List<String> list = new ArrayList<>(cursor.getCount());
                            do {
                                String dp = cursor.getString(id);
                                if (dp != null) {
                                    int q = dp.lastIndexOf('/');
                                    if (q > 0) {
                                        dp = dp.substring(0, q);
                                        list.add(dp);
                                        sb.append(",,").append(dp);
                                    }
                                }
                            } while (cursor.moveToNext());

                            if (list.size() > 0) {
                                storagePaths = list.toArray(new String[0]);
                            } else storagePaths = null;
                        }
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }
            // Every storage path is tested, so when several prefix fpc, the last one in cursor
            // order wins.
            if (storagePaths != null) {
                int c = storagePaths.length;
                for (int ix = 0; ix < c; ix++) {
                    String prt = storagePaths[ix];
                    if (fpc.startsWith(prt)) {
                        result = prt;
                        sb.append(", fx:: ").append(result);
                    }
                }
            }
        } else {
            sb.append(", :: ").append(result);
        }
        // Logging happens only after an exception or when the MediaStore fallback ran.
        if (loggit) {
            Logger.log(Log.ERROR, "F", sb.toString());
            Logger.logException(new NullPointerException());
            sb = null;
        }
        return result;
    }

    // false before Lollipop; otherwise the result of handling the "open document tree" intent
    public static boolean supportsOpenDocumentTree(Context context) {
        // Before Lollipop this returns false without building an intent. From Lollipop on, the
        // result is whatever UiHelper.openIntent returns for the document tree intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return UiHelper.openIntent(context, intent);
    }

    /**
     * Reads `_data`, the value of MediaStore.Images.Media.DATA, from the first row. A null cursor
     * gets exactly one more query. Any exception, including a bad selection or a missing
     * permission, is swallowed, and the result is null.
     */
    public static String queryDataColumn(Context context,
                                         Uri uri, String where, String[] selectionArgs) {
        String result = null;
        ContentResolver cr = context.getContentResolver();
        String columnName = MediaStore.Images.Media.DATA;
        String[] projection = {columnName};
        Cursor cursor = null;
        int i = 2;
        try {
            // a null cursor gets one more query
            while (i-- > 0 && cursor == null) {
                cursor = cr.query(uri, projection, where, selectionArgs, null);
            }
            // Only the first row counts; an empty cursor or a missing column gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(columnName);
                if (index > -1) {
                    result = cursor.getString(index);
                }
            }
        } catch (Throwable t) {
            // bad query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        i = 2;
        while (i-- > 0) {
            int mode = (Integer) RecentStack.select(1);
            int next = 0;
            switch (mode) {
                case 1:
                    if (RecentStack.getCurrentIndex() > 0) {
                        next = 2;
                    }
                    break;
                case 2:
                    if (RecentStack.getCurrentIndex() < 0) {
                        next = 3;
                    }
                    break;
            }
            RecentStack.setCurrentIndex(next);
        }
        return result;
    }

    //--------------------------------------------------------
    private static List<StorageRoot> collectStorageVolumes(
            Context context, boolean skipInternal) {
        // Returns an empty list when there is no storage service. Volumes that cannot be read are
        // skipped on every path.
        List<StorageRoot> result = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) return result;
        int i = 2;
        // From Nougat on, the public volume list is used, and each volume's directory is read
        // through getPathFile by reflection. Any failure ends the scan and keeps only the volumes
        // added before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                List<StorageVolume> list = sm.getStorageVolumes();
                Method method = StorageVolume.class.getMethod("getPathFile");
                for (StorageVolume uvi : list) {
                    // In removable-only mode, non-removable volumes are skipped before their path
                    // is read.
                    if (skipInternal && !uvi.isRemovable()) continue;
                    File file = (File) method.invoke(uvi);
                    // A volume whose path cannot be read is left out.
                    if (!file.canRead()) continue;
                        result.add(new StorageRoot(file.getAbsolutePath()));

                }
            } catch (Throwable t) {
                while (i-- > 0) {
                    int mode = (Integer) RecentStack.select(1);
                    int next = 0;
                    switch (mode) {
                        case 1:
                            if (RecentStack.getCurrentIndex() > 0) {
                                next = 2;
                            }
                            break;
                        case 2:
                            if (RecentStack.getCurrentIndex() < 0) {
                                next = 3;
                            }
                            break;
                    }
                    RecentStack.setCurrentIndex(next);
                }
            }
        } else {

            // Before Nougat, the volume list, path and removable flag are all read through
            // reflection. Any failure returns whatever was collected so far.
            try {
                Class<?> storageVolumeClazz = Class.forName(
                        "android.os.storage.StorageVolume");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                Object[] invoke = (Object[]) getVolumeList.invoke(sm);
                for (int ni = 0; ni < invoke.length; ni++) {
                    Object uvi = invoke[ni];
                    if (skipInternal) {
                        boolean removable = (Boolean) isRemovable.invoke(uvi);
                        if (!removable) continue;
                    }
                    // getPath gives a String here, unlike getPathFile on newer releases, so it is
                    // wrapped in a File only for the read check.
                    String s = (String) getPath.invoke(uvi);
                    File file = new File(s);
                    if (!file.canRead()) continue;
                    result.add(new StorageRoot(s));
                }
                while (i-- > 0) {
                    int mode = (Integer) RecentStack.select(1);
                    int next = 0;
                    switch (mode) {
                        case 1:
                            if (RecentStack.getCurrentIndex() > 0) {
                                next = 2;
                            }
                            break;
                        case 2:
                            if (RecentStack.getCurrentIndex() < 0) {
                                next = 3;
                            }
                            break;
                    }
                    RecentStack.setCurrentIndex(next);
                }
            } catch (Throwable t) {
                // hidden API not available
            }

        }
        return result;
    }

    //---------------------------------------------------------------
    // get all music files in specified
    // path and save them into the passed array
    private static void collectMediaFiles(String path, List<NameSize> list) {
        // Recursive walk that appends to list. A non-directory path adds nothing.
        File dir = new File(path);

        if (!dir.isDirectory()) return;
        // A folder holding ".nomedia" is pruned together with every subfolder under it.
        if (new File(dir, ".nomedia").exists()) return;

        File[] files = listFilesSafe(dir);
        for (File f : files) {
            // skip hidden files
            if (f.isHidden()) continue;
            // Subdirectories recurse depth-first. Entries that are neither a directory nor a
            // regular file are ignored.
            if (f.isDirectory()) {
                String subFolder = f.getAbsolutePath();
                collectMediaFiles(subFolder, list);
            } else if (f.isFile()) {
                String filePath = f.getAbsolutePath();
                // The second value is the modification time in whole seconds, e.g. 1500 ms gives
                // 1. countMismatches compares this value.
                list.add(new NameSize(filePath, f.lastModified() / 1000));
            }
        }
    }

    //--------------------------------------------------------
    // get the number of files with different names/modification dates
    // in two sorted lists
    public static int countMismatches(NameSize[] list1, NameSize[] list2) {
        // Merges two arrays sorted by BY_NAME and counts names found on one side only plus
        // same-named entries whose second value differs. Matched entries are nulled in place: a
        // list2 entry on every name match, a list1 entry only when the values are equal. Example:
        // list1 [a 10, b 20, c 5] and list2 [a 10, b 21, d 1] give 0 for a, 1 for b, 1 when c is
        // passed, and 1 for the leftover d, 3 in all.
        int i = 0;
        int j = 0;
        int differences = 0;
        int count1 = list1.length;
        int count2 = list2.length;
        while (i < count1 && j < count2) {
            int diff = list1[i].name.compareToIgnoreCase(list2[j].name);
            if (diff != 0) {
                if (diff < 0) {
                    // A name smaller on the first side exists only there and counts as one
                    // difference.
                    i++; // skip file of the first list
                } else {
                    j++; // skip file of the second list
                    int k = 2;
                    while (k-- > 0) {
                        int mode = (Integer) RecentStack.select(1);
                        int next = 0;
                        switch (mode) {
                            case 1:
                                if (RecentStack.getCurrentIndex() > 0) {
                                    next = 2;
                                }
                                break;
                            case 2:
                                if (RecentStack.getCurrentIndex() < 0) {
                                    next = 3;
                                }
                                break;
                        }
                        RecentStack.setCurrentIndex(next);
                    }
                }
                // the names are different
                differences++;
                continue;
            }
            // the filenames are identical
            if (list1[i].size == list2[j].size) {
                list1[i] = null;  // ignore file in further calls
            } else {
                differences++; // the designated files were changed
            }
            list2[j] = null; // ignore file in further calls
            i++;
            j++;
        }
        // Entries left on either side after the merge have no partner, and each one counts.
        if (i < count1) {
            differences += count1 - i;
        }
        if (j < count2) {
            differences += count2 - j;
        }
        return differences;
    }

    /**
     * Also true for directories.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * True when the path exists, whether as a directory or as a file, or when mkdirs succeeds on
     * either of two attempts.
     */
    public static boolean ensureDir(String path) {
        File file = new File(path);
        return file.exists() || file.mkdirs() || file.mkdirs();
    }

    /**
     * Opening the destination creates it or truncates it to zero length. copyFileToStream then
     * closes the stream, whatever the outcome.
     */
    public static boolean copyFileToPath(String from, String to) {
        OutputStream os;
        try {
            os = new FileOutputStream(to);
        } catch (Throwable t) {
            return false;
        }
        return copyFileToStream(from, os);
    }

    /**
     * Copies in 1 KiB chunks and closes both streams in every case, including on failure. Any
     * error returns false and may leave a partly written destination. A null stream returns false
     * at once.
     */
    public static boolean copyFileToStream(String from, OutputStream os) {
        if (os == null) return false;
        InputStream is = null;
        byte[] buf = new byte[1024];
        int read;

        try {
            is = new FileInputStream(from);

            // read returns -1 at end of file, which ends the loop.
            while ((read = is.read(buf)) > 0) {
                os.write(buf, 0, read);
            }
        } catch (Throwable t) {
            return false;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Throwable t) { /* skip */ }
            }
            try { os.close(); } catch (Throwable t) { /* skip */ }
        }
        return true;
    }

    /**
     * File.delete removes a directory only when it is empty. Security exceptions are turned into
     * false.
     */
    public static boolean deleteFile(File file) {
        try {
            return file.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The stream is always closed. A failure while compressing or closing makes the result false.
     * The boolean returned by compress is not checked, so the result is true whenever no exception
     * occurs.
     */
    public static boolean saveBitmap(String path, Bitmap bmp,
                                     Bitmap.CompressFormat format, int quality) {
        try {
            OutputStream out = new FileOutputStream(path);
            Throwable throwable = null;
            try {
                bmp.compress(format, quality, out);
            } catch (Throwable t) {
                throwable = t;
                throw t;
            } finally {
                // After a compress failure, an error from close is swallowed so that it cannot
                // replace the first one. On the success path, an error from close reaches the
                // outer catch and gives false.
                if (throwable != null) {
                    try {
                        out.close();
                    } catch (Throwable ignore) {
                        // the compress failure is reported instead
                    }
                } else {
                    out.close();
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Bitmaps with alpha are saved as PNG so transparency survives; the others are saved as JPEG
     * at quality 95. PNG is lossless and ignores the quality value.
     */
    public static boolean saveBitmapAuto(String path, Bitmap bmp) {
        Bitmap.CompressFormat format = bmp.hasAlpha()
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return saveBitmap(path, bmp, format, 95);
    }

    /**
     * The external cache is preferred, then the internal cache. The path always ends with "/".
     */
    public static String getCacheDirPath() {
        Context context = App.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }


    /**
     * A request code of -1 means a missing document never triggers an access request.
     */
    public static DocumentFile getDocumentFile(
            Context context, String path) {

        return getDocumentFileChecked(context, path, -1);
    }

    // returns null if failed; otherwise - DocumentFile
    // requestCode is used to initiate an intent on SD card access
    public static DocumentFile getDocumentFileRequesting(
            Activity activity, String path, int requestCode) {

        // Passes the caller's code through, so a failed lookup starts an access request whose
        // result comes back under that code.
        return getDocumentFileChecked(activity, path, requestCode);
    }

    /**
     * A path that cannot be canonicalised gives null without any prompt. A request is started only
     * for a non-negative code and an Activity context, and it receives the path as given, not the
     * canonical form.
     */
    private static DocumentFile getDocumentFileChecked(
            Context context, String path, int requestCode) {

        DocumentFile df;
        File f = new File(path);
        String fpc;
        try {
            fpc = f.getCanonicalPath();
        } catch (Throwable t) {
            return null;
        }
        df = findDocumentFile(context, f, fpc);
        if (df == null) {
            if (requestCode > -1 && context instanceof Activity) {
                requestSdCardAccess((Activity)context, requestCode, path);
            }
        }
        return df;
    }

    //---------------------------------------------------------------------
    // the dialog explaining necessary steps
    private static void showSdCardDialog(Activity activity, int requestCode) {
        // The image shown is R.drawable.sdw. Continue is handled by SdCardDialogListener. Cancel
        // and dismissal report RESULT_CANCELED to ActivityMain.onActivityResult, so the activity
        // must be an ActivityMain.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_sd, null);
        ImageView iv = dialogView.findViewById(R.id.image);
        iv.setImageResource(R.drawable.sdw);

        // Closed any way but Continue, it ends the waiting request. Cancel fills the positive-more
        // button, so the dismissal after it skips the dismiss listener, as Continue's does, and
        // Cancel calls it itself.
        DialogBuilder.OnDismissListener cancel = () -> ((ActivityMain) activity).onActivityResult(requestCode,
                Activity.RESULT_CANCELED, null);
        Dialogs.create(activity)
                .setCustomView(dialogView)
                .setView(dialogView)
                .setPositiveButton(R.string.dlg_continue, new SdCardDialogListener(activity, requestCode))
                .setNegativeButton(R.string.dlg_cancel, v -> cancel.onDismiss())
                .setOnDismissListener(cancel, true)
                .show();
        int i = 2;
        while (i-- > 0) {
            int mode = (Integer) RecentStack.select(1);
            int next = 0;
            switch (mode) {
                case 1:
                    if (RecentStack.getCurrentIndex() > 0) {
                        next = 2;
                    }
                    break;
                case 2:
                    if (RecentStack.getCurrentIndex() < 0) {
                        next = 3;
                    }
                    break;
            }
            RecentStack.setCurrentIndex(next);
        }

        BitmapFactory.Options bop = new BitmapFactory.Options();
        // Decodes only the bounds of the drawable, so no pixel memory is allocated for the
        // measurement.
        bop.inJustDecodeBounds = true;
        Resources resources = activity.getResources();
        BitmapFactory.decodeResource(resources, R.drawable.sdw, bop);

        int inset = 16;
        float density = ScreenDensity.getDensity();
        // Horizontal insets are 16 dp on each side plus one pixel. At density 2 this is 16*2*2+1 =
        // 65 px.
        float iscs = inset * density * 2 + 1;

        // the max width for the image
        int wpx = (int)(UiHelper.getScreenWidth(activity) * 0.8f - iscs);

        // do we need to scale the image?
        int width = bop.outWidth;
        int height = bop.outHeight;
        // Wider images are scaled down keeping their aspect ratio. On a 1080 px screen at density
        // 2, wpx is (int)(864 - 65) = 799, so a 1000x600 image becomes 799x479.
        if (width > wpx) { // yes
            float r = (float)wpx / width;
            width = wpx;
            height = (int)(height * r);
        }
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iv.setLayoutParams(lp);
    }

    /**
     * On Nougat up to Pie, the system's whole-volume access intent is started, and its result
     * arrives through onActivityResult with requestCode. Later or earlier releases, or a path with
     * no volume or intent, fall back to the explanatory dialog.
     */
    public static void requestSdCardAccess(
            Activity activity, int requestCode, String fpc) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.N &&
                sdk < Build.VERSION_CODES.Q) {
            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                StorageVolume volume = sm.getStorageVolume(new File(fpc));
                if (volume != null) {
                    Intent intent = volume.createAccessIntent(null);
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                        return;
                    }
                }
            }
        }
        showSdCardDialog(activity, requestCode);
    }

    // whether it is possible to delete and overwrite files and directories
    // directly or via SAF
    public static boolean hasWriteAccess(
            Activity activity, String fpc) {

        // Tries direct writing first; that probe can create an empty file at a missing path.
        // Before Lollipop no tree grants exist, so only direct access counts. The SAF lookup never
        // prompts, but it can show the access-denied message.
        if (ensureWritable(fpc)) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        DocumentFile pdf = getDocumentFile(activity, fpc);
        return pdf != null;
    }

    /**
     * Succeeds only when the resolved root differs from primary external storage in both path and
     * total space. Otherwise, or when no root is found, it shows the access-denied message and
     * returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static DocumentFile findDocumentFile(Context context,
                                              File f, String fpc) {

        File sf;
        String s;

        // try to find the storage volume related to the document
        String sffs = resolveStorageRoot(context, f, fpc); // root for SD storage
        if (sffs == null) {
            showAccessDeniedMessage(context);
            return null;
        }
        DocumentFile result = null;

        sf = new File(sffs);
        // check if the canonical path is external storage root
        File as = Environment.getExternalStorageDirectory();
        s = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(s)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(s);
        long tsthc = as.getTotalSpace();
        long tss = sf.getTotalSpace();
        // The else branch, where the root is the mounted primary storage with the same size, is
        // denied below. The inner checks also deny a root that equals primary storage by path
        // alone or by total space alone.
        if ((!mounted) || tsthc != tss || !sffs.equals(as.getAbsolutePath())) {
            try {
                if (sffs.equals(as.getAbsolutePath())) {
                    showAccessDeniedMessage(context);
                    Logger.log(Log.ERROR, "F", "fdf: 2 fpc: " + fpc);
                    Logger.logException(new NullPointerException("ext=rem"));
                    return null;
                }
                if (tsthc == tss) {
                    showAccessDeniedMessage(context);
                    Logger.log(Log.ERROR, "F", "fdf: 3 fpc: " + fpc);
                    Logger.logException(new NullPointerException("ext=rem"));
                    return null;
                }
            } catch (Throwable t) {
                Logger.log(Log.ERROR, "F", "fdf: 4 fpc: " + fpc);
                Logger.logException(t);
            }

            // The path relative to the volume root: root "/storage/1A2B-3C4D" and fpc
            // "/storage/1A2B-3C4D/Music/a.mp3" give "Music/a.mp3".
            String pathSegment = fpc.substring(sffs.length() + 1);
            int i3 = 2;
            while (i3-- > 0) {
                int mode = (Integer) RecentStack.select(1);
                int next = 0;
                switch (mode) {
                    case 1:
                        if (RecentStack.getCurrentIndex() > 0) {
                            next = 2;
                        }
                        break;
                    case 2:
                        if (RecentStack.getCurrentIndex() < 0) {
                            next = 3;
                        }
                        break;
                }
                RecentStack.setCurrentIndex(next);
            }
            // The local length and modification time are compared with each candidate document to
            // confirm it is the same file.
            long size = f.length();
            long lastModified = f.lastModified();

            ContentResolver contentResolver = context.getContentResolver();
            // Persisted grants are scanned in the resolver's order, and grants without write
            // permission are skipped.
            Object[] pu = contentResolver.getPersistedUriPermissions().toArray();
            for (Object o : pu) {
                UriPermission up = (UriPermission)o;
                if (!up.isWritePermission()) continue;
                Uri uri = up.getUri();
                if (uri == null) continue;

                // A tree URI path such as "/tree/1A2B-3C4D:Music" gives "Music" after the colon.
                // The grant's folder is stripped from the relative path when it is a prefix, e.g.
                // "Music/a.mp3" leaves "/a.mp3" to walk. A grant for a whole volume ends with an
                // empty folder and walks the full relative path.
                String fullPath = uri.getPath();
                int i = fullPath.indexOf(':');
                if (i < 0) continue;
                String p = fullPath.substring(i + 1);

                String remainingPath = pathSegment;
                if (remainingPath.startsWith(p)) {
                    remainingPath = remainingPath.substring(p.length());
                }

                result = DocumentFile.fromTreeUri(context, uri);
                if (result == null) continue;

                // Empty segments from leading or doubled slashes are skipped. Each findFile lists
                // the current directory, so deeper paths cost one listing per level.
                String[] ps = remainingPath.split("/");
                for (String seg : ps) {
                    if (seg.isEmpty()) continue;
                    result = result.findFile(seg);
                    if (result == null) break;
                }
                if (result == null) continue;
                // The loop stops at the first grant whose candidate matches length and
                // lastModified. Otherwise it goes on. With no match, the
                // method returns the last grant's candidate, or null if that grant failed.
                if (size == result.length() && lastModified == result.lastModified()) {
                    break;
                }
            }
            return result;
        }
        showAccessDeniedMessage(context);
        Logger.log(Log.ERROR, "F", "fdf: 1 fpc: " + fpc);
        Logger.logException(new NullPointerException("ext=rem"));
        return null;
    }

    /**
     * A subfolder entry from listSubfolders: its bare name and the parent path string exactly as
     * passed in.
     */
    public static class FolderItem {
        public String name;
        public String parentPath;
        public FolderItem(String name, String parent) {
            this.name = name;
            this.parentPath = parent;
        }
    }

    //--------------------------------------------------
    //--------------------------------------------------
    // collects storage volume paths
    private static class StorageRoot {
        // /storage/0F19-1507
        String path;

        /**
         * Holds a volume root from the storage manager, such as "/storage/1A2B-3C4D", without a
         * trailing slash.
         */
        StorageRoot(String path) {
            this.path = path;
        }
    }

    //--------------------------------------------------------
    public static String readAssetText(Context context, String file, String lineSeparator) {
        // Reads a UTF-8 asset and joins its lines with lineSeparator, with no separator after the
        // last line. The first "[CURRENT]" marker is replaced by the app's version text, and 9 is
        // the marker's length. Errors are printed and the text read so far is returned, so a
        // missing asset gives "".
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            boolean cut = true;
            InputStream sm = context.getAssets().open(file);
            reader = new BufferedReader(new InputStreamReader(sm, "UTF-8"));
            String line;
            for (;;) {
                if ((line = reader.readLine()) == null) break;
                // A separator is added only once text exists, so no separator comes before the
                // first line.
                if (sb.length() > 0) {
                    sb.append(lineSeparator);
                }
                // the first [CURRENT] marker is replaced by the version
                if (cut) {
                    int index = line.indexOf("[CURRENT]");
                    if (index > -1) {
                        sb.append(line.substring(0, index));
                        sb.append("2020.03.08 beta");
                        sb.append(line.substring(index + 9));
                        cut = false;
                        continue;
                    }
                }
                sb.append(line);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable r) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joined with HTML line breaks, for display as formatted text.
     */
    public static String getChangesLog(Context context) {
        return readAssetText(context, "changes.log", "<br>");
    }
}
