/*
 * Keeps the app's settings in the default SharedPreferences and exposes them as static getters and
 * setters. initPrefs must run before any other method, because every method that reads or writes
 * goes through the prefs field. loadSettings then runs once and copies many stored values into
 * static fields. Getters for those values return the fields, and their setters update the field
 * and storage together. Other getters read storage on every call. applyLocaleContext wraps a
 * Context in the chosen locale and fills the localized title strings, which are filled again after
 * setLocale.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.Locale;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.key.ItemKey;

public class AppPrefs {
    /**
     * Cached copies that loadSettings fills; itemMaxLines starts at 2, the same default
     * loadPreference uses when the key is absent.
     */
    public static int fileMode, itemMaxLines = 2;
    public static int foldersMode;
    /**
     * Set at the end of loadSettings, so any later call returns at once and does not reload the
     * cached fields.
     */
    private static boolean initialized;
    /**
     * Count persisted under "p_audio_nov_at_spannn"; isAudioNovBelowLimit is true while it stays
     * under 5.
     */
    private static int audioNovCount;
    /**
     * Filled by applyLocaleToContext and reused by applyLegacyLocale; it stays null until a
     * non-empty locale has been applied.
     */
    private static Locale currentLocale;
    /**
     * Starts true so the first applyLocaleContext fills the title strings; setLocale sets it again
     * so they are reloaded in the new language.
     */
    private static boolean localeStringsStale = true;
    /**
     * These titles stay empty strings until initLocalizedStrings has run with a Context.
     */
    public static String titleAllSongs = "";
    public static String titleRecentlyAdded = "";
    public static String titleFavorites = "";
    public static String titleMostPlayed = "";
    public static String titleRecentlyPlayed = "";
    public static String appName = "";
    public static String toastPlaylistEmpty = "";
    /**
     * Volatile so a thread that reads prefs without taking the lock in initPrefs still sees the
     * assigned instance.
     */
    private volatile static SharedPreferences prefs;
    /**
     * -1 means not loaded yet: loadThemeSettings reads storage only while themeMode holds this
     * value.
     */
    public static int themeMode = -1;
    public static int themeIndex = -1;
    /**
     * Long.MIN_VALUE is also the default that loadSettings uses when "p_ubd" was never stored.
     */
    public static long updateBlockDuration = Long.MIN_VALUE;
    /**
     * minDurationMs keeps its initializer of 21 only until loadSettings replaces it with a value
     * in milliseconds.
     */
    public static int minDurationMs = 21, lrcTextSize, coversQuality, uploadDay;
    /**
     * Stored in seconds under "p_prev_playback_time" but held here in milliseconds.
     */
    public static long prevPlaybackTimeMs;
    /**
     * The initial values match the defaults that loadSettings and loadPreference pass to prefs, so
     * the fields agree with storage whether or not those have run.
     */
    public static boolean shuffleMode = true, durationMode, listMode, volumeFadeUp = true, headsetMultiClick = true, nowPlayingOnStart, exitDoubleTapBack, quitTaskRemoved,
            audioFocusForce, notiOldStyle, notiCompactModeOnly, notiClose, notiLightDark, notiTransparent, lockScreenShow = true, lockScreenIfPlaying = true;
    public static int repeatMode = 1;

    public static boolean isExitDoubleTapBack() {
        return exitDoubleTapBack;
    }

    public static boolean isFileModeZero() {
        return fileMode == 0;
    }

    public static boolean isHeadsetMultiClick() {
        return headsetMultiClick;
    }

    /**
     * True only when both stored markers differ from the values markShowWhatsNew writes; if either
     * one matches, the result is false.
     */
    public static boolean isShowWhatsNew() {
        return prefs.getInt("p_whats_new_vc", 0) != 65
                && !prefs.getString("p_whats_new_vn", "").equals("2020.03.08 beta");
    }

    public static boolean isSleepTimeActive() {
        // A negative value is the -1 that setSleepTime(true) stores; any other value is the time
        // in milliseconds when it was switched off, and 0 means nothing was ever stored.
        long sleepTime = prefs.getLong("p_sleep_time", 0);
        if (sleepTime < 0)
            return true;

        // Elapsed milliseconds since the stored time. For example, switched off at T and checked
        // at T+1000 gives 1000, below 25252525, so the result is still true; with the default 0
        // the difference is the full current epoch time, so the result is false.
        long sleepTimeLeft = System.currentTimeMillis() - sleepTime;
        return sleepTimeLeft < 25252525;
    }

    public static boolean isLockScreenShow() {
        return lockScreenShow;
    }

    public static boolean isLockScreenIfPlaying() {
        return lockScreenIfPlaying;
    }

    public static boolean isFoldersModeZero() {
        return foldersMode == 0;
    }

    public static boolean isNotiTransparent() {
        return notiTransparent;
    }

    public static boolean isNotiClose() {
        return notiClose;
    }

    public static boolean isNotiCompactModeOnly() {
        return notiCompactModeOnly;
    }

    public static boolean isNotiLightDark() {
        return notiLightDark;
    }

    public static boolean isNotiModernEnabled() {
        // Needs API 24 (N) or newer, and the user must not have chosen the old style.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isNotiOldStyle();
    }

    public static boolean isNotiOldStyle() {
        return notiOldStyle;
    }

    public static boolean isQuitTaskRemoved() {
        return quitTaskRemoved;
    }

    public static boolean isSearchFolders() {
        // Read from storage on each call, with true when the user never set it.
        return prefs.getBoolean("p_search_folders", true);
    }

    public static boolean isNowPlayingOnStart() {
        return nowPlayingOnStart;
    }

    /**
     * Folders mode 1 takes a folder's music together with its subfolders, so the flat folder list
     * shows parent folders too.
     */
    public static boolean isShowAllFiles() {
        return foldersMode == 1;
    }

    public static boolean isVolumeFadeUp() {
        return volumeFadeUp;
    }

    public static ItemKey getPlaylistLastPlayed() {
        // The value was serialized by savePlaylistState under "plpla".
        return ItemKey.deserialize(prefs.getString("plpla", null));
    }

    public static ItemKey getPlaylistVisible() {
        // The value was serialized by setVisiblePlaylist under "plvis".
        return ItemKey.deserialize(prefs.getString("plvis", null));
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static int getScrobblerMode() {
        return prefs.getInt("p_scrbblr", 1);
    }

    public static void markShowWhatsNew() {
        // Writes both markers in one edit, so isShowWhatsNew returns false from then on.
        prefs.edit()
                .putInt("p_whats_new_vc", 65)
                .putString("p_whats_new_vn", "2020.03.08 beta")
                .apply();
    }

    public static String getSavedSearchPath() {
        return prefs.getString("p_ss_p", "");
    }

    public static String getSavedSearchParams() {
        return prefs.getString("p_ss_ps", "");
    }

    private static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // it does not report failure.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * True until logDatabaseDiagnostics has stored a result once.
     */
    public static boolean needsDbCheck() {
        // contains() checks only that the key exists, so storing false through setDbCheckPassed
        // also makes this return false.
        return !prefs.contains("p_db_check");
    }

    public static void setDbCheckPassed(boolean passed) {
        putBoolean("p_db_check", passed);
    }

    public static boolean isFullScreen() {
        return prefs.getBoolean("p_full_screen", false);
    }

    public static void initPrefs(Context context) {
        // Locks only the first assignment; the application context is used so the stored instance
        // holds no reference to an Activity.
        synchronized (AppPrefs.class) {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    public static int getHeadsetBtPlugAction() {
        return prefs.getInt("p_headset_bt_plug_action", 0);
    }

    public static void setDurationMode(boolean durationMode) {
        // Updates the cached field before persisting, so readers of isDurationMode see the change
        // at once.
        AppPrefs.durationMode = durationMode;
        putBoolean("p_dur_mode", durationMode);
    }

    public static int getHeadsetPlugAction() {
        return prefs.getInt("p_headset_plug_action", 0);
    }

    public static void setEqualizer(String serializedSettings) {
        putString("p_equalizer", serializedSettings);
    }

    public static long getPrevTime() {
        return prefs.getLong("p_prev_time", -1);
    }

    public static int getLrcTextSize() {
        return lrcTextSize;
    }

    public static int getItemMaxLines() {
        return itemMaxLines;
    }

    public static void setLocale(String locale) {
        putString("p_locale", locale);
        // The new locale takes effect only on the next applyLocaleContext, which then reloads the
        // localized titles.
        localeStringsStale = true;
    }

    public static String getLocale() {
        return prefs.getString("p_locale", "");
    }

    public static void setSorting(String sorting) {
        putString("p_sorting", sorting);
    }

    public static int getNowPlayingStyle() {
        return prefs.getInt("p_now_playing", 0);
    }

    public static void setItemMaxLines(int lines) {
        // loadPreference("p_item_max_lines") reads this same key back.
        itemMaxLines = lines;
        putInt("p_item_max_lines", lines);
    }

    public static String getSearchFoldersQuery() {
        return prefs.getString("p_search_folders_query", "");
    }

    public static int getRepeatMode() {
        return repeatMode;
    }

    public static String getSorting() {
        return prefs.getString("p_sorting", "");
    }

    public static boolean isShuffleMode() {
        return shuffleMode;
    }

    private static String readLocale() {
        return AppPrefs.getLocale();
    }

    public static String getPlaylistSource() {
        return prefs.getString("p_ptp_", null);
    }

    public static int getSourcePosition() {
        return prefs.getInt("p_src_sp", -1);
    }

    public static long getPrevPlaybackTimeMs() {
        return prevPlaybackTimeMs;
    }

    public static void setSideList(int pos) {
        putInt("p_side_list", pos);
    }

    public static int getUploadDay() {
        return uploadDay;
    }

    public static void setUploadDay(int uploadDay) {
        AppPrefs.uploadDay = uploadDay;
        putInt("p_us_yd", uploadDay);
    }

    public static String getEqualizer() {
        return prefs.getString("p_equalizer", null);
    }

    public static String getFileBrowserLastPath() {
        return prefs.getString("p_f_b_l_p", null);
    }

    public static int getFileMode() {
        return fileMode;
    }

    public static int getFoldersMode() {
        return foldersMode;
    }

    public static int getOnce() {
        return prefs.getInt("p_once", 0);
    }

    public static int getSideList() {
        return prefs.getInt("p_side_list", 0);
    }

    public static int getSortAlbums() {
        return prefs.getInt("p_sort_albums", 0);
    }

    public static long getSourceSid() {
        return prefs.getLong("p_src_sid", -1);
    }

    public static boolean loadThemeSettings() {
        // Loads only the first time; later calls return false and keep the in-memory values.
        if (themeMode == -1) {
            themeMode = prefs.getInt("p_th_m", 0);
            // Clamps the stored index to a valid position in ThemeTint.lightThemeColors; with 10
            // colors, a stored 99 becomes 9 and a stored -3 becomes 0.
            themeIndex = Math.max(0, Math.min(prefs.getInt("p_th", 0), ThemeTint.lightThemeColors.length - 1));
            return true;
        } else
            return false;
    }

    public static boolean isAudioFocusForce() {
        return audioFocusForce;
    }

    public static boolean isEqEnabled() {
        return prefs.getBoolean("p_eq", true);
    }

    private static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void setEqEnabled(boolean enabled) {
        putBoolean("p_eq", enabled);
    }

    public static void setSleepTime(boolean on) {
        // On stores -1, which isSleepTimeActive treats as active; off stores the current time.
        putLong("p_sleep_time", on ? -1 : System.currentTimeMillis());
    }

    public static boolean isDurationMode() {
        return durationMode;
    }

    public static void setLrcTextSize(int textSize) {
        lrcTextSize = textSize;
        putInt("p_lrc_text_size", textSize);
    }

    public static void setMinDurationMs(int ms) {
        minDurationMs = ms;
        putInt("p_min_duration_ms", ms);
    }

    public static void setOnce(int pos) {
        putInt("p_once", pos);
    }

    public static void setRepeatMode(int repeatMode) {
        AppPrefs.repeatMode = repeatMode;
        putInt("p_rep_mode", repeatMode);
    }

    public static void setScrobblerMode(int mode) {
        putInt("p_scrbblr", mode);
    }

    public static int getUpdateBlockDurationYears() {
        return AgeCalculator.yearsSince(updateBlockDuration);
    }

    public static void setSortAlbums(int pos) {
        putInt("p_sort_albums", pos);
    }

    private static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void setCoversQuality(int quality) {
        coversQuality = quality;
        putInt("p_covers_quality", quality);
    }

    public static void setFileMode(int position) {
        fileMode = position;
        putInt("p_f_m", position);
    }

    public static void setFoldersMode(int position) {
        foldersMode = position;
        putInt("p_folders_mode", position);
    }

    public static void setListMode(boolean listMode) {
        AppPrefs.listMode = listMode;
        putBoolean("p_l_mode", listMode);
    }

    public static void setShuffleMode(boolean shuffleMode) {
        AppPrefs.shuffleMode = shuffleMode;
        putBoolean("p_shf_mode", shuffleMode);
    }

    public static boolean isListMode() {
        return listMode;
    }

    public static String getDirs() {
        String result = prefs.getString("p_dirs", null);
        // When nothing is stored, the defaults are computed and saved, so later calls read them
        // from storage.
        if (result == null) {
            result = getDefaultDirs();
            setDirs(result);
        }
        return result;
    }

    public static void setThemeSettings(int themeMode, int themeIndex) {
        AppPrefs.themeMode = themeMode;
        AppPrefs.themeIndex = themeIndex;
        // Both theme values are written in one edit, so they are stored together.
        prefs.edit()
                .putInt("p_th_m", themeMode)
                .putInt("p_th", themeIndex)
                .apply();
    }

    private static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setUpdateBlockDuration(long duration) {
        updateBlockDuration = duration;
        putLong("p_ubd", duration);
    }

    public static void setFileBrowserLastPath(String fileBrowserLastPath) {
        putString("p_f_b_l_p", fileBrowserLastPath);
    }

    public static int getMinDurationMs() {
        return minDurationMs;
    }

    public static void setHeadsetPlugAction(int action) {
        putInt("p_headset_plug_action", action);
    }

    public static String getEqPresetAlt(int type) {
        String key;
        // Types 1 and 2 choose their own key; every other value, including 0 and negatives, uses
        // the third key. setEqPresetAlt uses the same mapping, and this getter returns "" when
        // nothing is stored.
        switch (type) {
            case 1:
                key = "p_eqpreswli";
                break;
            case 2:
                key = "p_eqpresbli";
                break;
            default:
                key = "p_eqpresnli";
        }
        return prefs.getString(key, "");
    }

    public static Context applyLocaleContext(Context context) {
        String locale = readLocale();
        // An empty stored locale leaves the context with the system language.
        if (!locale.isEmpty())
            context = applyLocaleToContext(context, locale);

        // Runs for the system locale as well, so the titles are filled even when no locale is
        // chosen.
        initLocalizedStrings(context);
        return context;
    }

    private static void initLocalizedStrings(Context context) {
        // Skips the resource lookups unless the locale changed or this is the first load.
        if (!localeStringsStale) return;
        localeStringsStale = false;
        titleAllSongs = context.getString(R.string.playlist_all_songs);
        titleRecentlyAdded = context.getString(R.string.playlist_recently_added);
        titleFavorites = context.getString(R.string.playlist_favorites);
        titleMostPlayed = context.getString(R.string.playlist_most_played);
        titleRecentlyPlayed = context.getString(R.string.playlist_last_played);
        appName = context.getString(R.string.app_name);
        toastPlaylistEmpty = context.getString(R.string.toast_pl_empty);
    }

    public static void setHeadsetBtPlugAction(int action) {
        putInt("p_headset_bt_plug_action", action);
    }

    public static void setEqPresetAlt(int type, String name) {
        String key;
        switch (type) {
            case 1:
                key = "p_eqpreswli";
                break;
            case 2:
                key = "p_eqpresbli";
                break;
            default:
                key = "p_eqpresnli";
        }
        putString(key, name);
    }

    public static String getDefaultDirs() {
        // The result starts with "\n" and each path ends with "/\n", so every entry has a newline
        // on both sides: "\n<storage>/<ringtones dir>/\n<storage>/<notifications dir>/\n".
        String result = "\n", dir = Environment.getExternalStorageDirectory().getPath() + "/";
        result += dir + Environment.DIRECTORY_RINGTONES + "/\n";
        result += dir + Environment.DIRECTORY_NOTIFICATIONS + "/\n";
        return result;
    }

    public static int getCoversQuality() {
        return coversQuality;
    }

    /**
     * Refreshes one cached field from storage; keys not listed are ignored, and a null key throws
     * NullPointerException from the String switch.
     */
    public static void loadPreference(String key) {
        switch (key) {
            case "p_volume_fade_up":
                volumeFadeUp = prefs.getBoolean(key, true);
                break;
            case "p_headset_23":
                headsetMultiClick = prefs.getBoolean(key, true);
                break;
            case "p_now_playing_on_start":
                nowPlayingOnStart = prefs.getBoolean(key, false);
                break;
            case "p_exit_double_tap_back":
                exitDoubleTapBack = prefs.getBoolean(key, false);
                break;
            case "p_quit_task_removed":
                quitTaskRemoved = prefs.getBoolean(key, false);
                break;
            case "p_audio_focus_force":
                audioFocusForce = prefs.getBoolean(key, false);
                break;
            case "p_us_yd":
                uploadDay = prefs.getInt(key, 0);
                break;
            case "p_noti_old_style":
                notiOldStyle = prefs.getBoolean(key, false);
                break;
            case "p_noti_compact_mode_only":
                notiCompactModeOnly = prefs.getBoolean(key, false);
                break;
            case "p_noti_close":
                notiClose = prefs.getBoolean(key, false);
                break;
            case "p_noti_l_dark":
                notiLightDark = prefs.getBoolean(key, false);
                break;
            case "p_ls_show":
                lockScreenShow = prefs.getBoolean(key, true);
                break;
            case "p_ls_if_playing":
                lockScreenIfPlaying = prefs.getBoolean(key, true);
                break;
            case "p_item_max_lines":
                itemMaxLines = prefs.getInt(key, 2);
                break;
        }
    }

    public static void setDirs(String dirs) {
        prefs.edit().putString("p_dirs", dirs).apply();
    }

    public static String getEqPreset(int type) {
        String key;
        switch (type) {
            case 1:
                key = "p_eqpresw";
                break;
            case 2:
                key = "p_eqpresb";
                break;
            default:
                key = "p_eqpresn";
        }
        // Returns null when nothing is stored, while getEqPresetAlt returns "".
        return prefs.getString(key, null);
    }

    public static void applyLegacyLocale(Context context) {
        // Only below KitKat, where applyLocaleToContext changed the shared Resources in place;
        // this applies that locale again to the given context's resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && currentLocale != null) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = currentLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static void setEqPreset(int type, String name) {
        String key;
        switch (type) {
            case 1:
                key = "p_eqpresw";
                break;
            case 2:
                key = "p_eqpresb";
                break;
            default:
                key = "p_eqpresn";
        }
        putString(key, name);
    }

    public static void savePlaylistState(ItemKey playlist, String playlistPath, int sourcePosition, boolean syncSave) {
        // Path, position and playlist key are written in one editor, so they are stored together.
        SharedPreferences.Editor editor = prefs.edit()
                .putString("p_ptp_", playlistPath)
                .putInt("p_src_sp", sourcePosition)
                .putString("plpla", ItemKey.serialize(playlist));
        // commit() writes synchronously and blocks until the data is on disk; apply() returns at
        // once and writes later.
        if (syncSave)
            editor.commit();
        else
            editor.apply();
    }

    public static void setVisiblePlaylist(ItemKey playlist) {
        putString("plvis", ItemKey.serialize(playlist));
    }

    public static void loadSettings(Context context) {
        // Needs initPrefs to have run first; after the first call this method does nothing.
        if (initialized) return;
        // The locale is applied first, so the localized titles are filled before the settings are
        // read.
        context = applyLocaleContext(context);

        updateBlockDuration = prefs.getLong("p_ubd", Long.MIN_VALUE);
        // When the new key is absent, the older seconds key is converted to milliseconds; with
        // neither stored the result is 21 * 1000 = 21000.
        minDurationMs = prefs.getInt("p_min_duration_ms", prefs.getInt("p_s_min_ms", 21) * 1000);
        // The default of 10 seconds gives 10000 ms.
        prevPlaybackTimeMs = prefs.getLong("p_prev_playback_time", 10) * 1000;
        loadPreference("p_audio_focus_force");
        audioNovCount = prefs.getInt("p_audio_nov_at_spannn", 0);
        shuffleMode = prefs.getBoolean("p_shf_mode", true);
        repeatMode = prefs.getInt("p_rep_mode", 1);
        durationMode = prefs.getBoolean("p_dur_mode", false);
        listMode = prefs.getBoolean("p_l_mode", false);
        lrcTextSize = prefs.getInt("p_lrc_text_size", 18);
        coversQuality = prefs.getInt("p_covers_quality", 0);
        notiTransparent = prefs.getBoolean("p_noti_b_transparent", false);

        loadPreference("p_noti_old_style");
        loadPreference("p_noti_compact_mode_only");
        loadPreference("p_noti_close");
        loadPreference("p_noti_l_dark");
        loadPreference("p_volume_fade_up");
        loadPreference("p_us_yd");
        loadPreference("p_headset_23");
        loadPreference("p_now_playing_on_start");
        loadPreference("p_exit_double_tap_back");
        loadPreference("p_quit_task_removed");
        loadPreference("p_ls_show");
        loadPreference("p_ls_if_playing");
        loadPreference("p_item_max_lines");

        fileMode = prefs.getInt("p_f_m", 0);
        // The default of 1 makes isShowAllFiles true on a fresh install.
        foldersMode = prefs.getInt("p_folders_mode", 1);
        initialized = true;
    }

    public static void setAudioFocusForce(boolean audioFocusForce) {
        AppPrefs.audioFocusForce = audioFocusForce;
        putBoolean("p_audio_focus_force", audioFocusForce);
    }

    public static void setPrevPlaybackTime(long seconds) {
        // Keeps milliseconds in memory but stores seconds, matching how loadSettings reads the
        // key.
        prevPlaybackTimeMs = seconds * 1000;
        putLong("p_prev_playback_time", seconds);
    }

    public static boolean isAudioNovBelowLimit() {
        return audioNovCount < 5;
    }

    public static void incrementAudioNov(boolean reset) {
        // Reset jumps straight to 5, which makes isAudioNovBelowLimit false. Without reset, five
        // increments from 0 also reach 5.
        audioNovCount = reset ? 5 : (audioNovCount + 1);
        putInt("p_audio_nov_at_spannn", audioNovCount);
    }

    public static void setPrevTime(long time) {
        putLong("p_prev_time", time);
    }

    public static void setSearchFolders(boolean enabled, String query) {
        prefs.edit()
                .putBoolean("p_search_folders", enabled)
                .putString("p_search_folders_query", query)
                .apply();
    }

    public static Context applyLocaleToContext(Context context, String locale) {
        // Saved so applyLegacyLocale can apply the same locale again later.
        currentLocale = parseLocale(locale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Below KitKat the shared configuration is changed in place and the same context is
        // returned; from KitKat on, a new configuration context is returned and the caller must
        // use it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            config.locale = currentLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                config.setLayoutDirection(currentLocale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            return context;

        } else {
            config.setLocale(currentLocale);
            return context.createConfigurationContext(config);
        }
    }

    public static Locale parseLocale(String locale) {
        String country = "";
        // Splits at the first dot: "pt.BR" gives language "pt" and country "BR", "en" gives
        // language "en" with no country, and "a.b.c" gives country "b.c".
        int ii = locale.indexOf('.');
        if (ii > -1) {
            country = locale.substring(ii + 1);
            locale = locale.substring(0, ii);
        }
        return new Locale(locale, country, "");
    }

    public static void setSavedSearch(String savedSearchPath, String savedSearchParams) {
        prefs.edit()
                .putString("p_ss_p", savedSearchPath)
                .putString("p_ss_ps", savedSearchParams)
                .apply();
    }
}
