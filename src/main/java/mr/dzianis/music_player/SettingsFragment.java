/*
 * Builds and runs the settings screen on top of PreferenceFragment. onCreate inflates the
 * preference XML, finds each preference by key, fills titles and summaries from AppPrefs, and
 * registers this fragment as click, change and shared-preference listener; onDestroy unregisters
 * the last of these. Clicks open dialogs whose listeners are given this fragment, and
 * package-visible methods such as onHeadsetActionChosen, updateMaxLinesSummary, setLyricsTextSize
 * and updatePrevPlaybackTime save a value and refresh its summary. onSharedPreferenceChanged
 * reloads the changed key into AppPrefs and then applies side effects such as a notification
 * redraw or re-sorting. The covers-quality and now-playing dialogs are static, so they can be
 * opened with only an activity.
 */
package mr.dzianis.music_player;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import mr.dzianis.music_player.util.ArtworkCache;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.IgnoreList;
import mr.dzianis.music_player.util.MusicBroadcaster;
import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.TrackSorter;
import mr.dzianis.music_player.util.UiHelper;
import mr.dzianis.music_player.util.license.LicenseStore;
import mr.dzianis.music_player.ui.CreditsClickListener;
import mr.dzianis.music_player.ui.DSeekBar;
import mr.dzianis.music_player.ui.folders.WhiteDirsDialog;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.w.WidgetSupport;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Summary labels for the two now-playing styles. The stored style is clamped to 0..1 before
     * indexing, so an out-of-range value shows the nearest label.
     */
    public static final CharSequence nowPlayingOptions[] = new CharSequence[]{"1", "2"};
    /**
     * Parallel to languageNames: the code at index i is the language named at index i, so both
     * arrays must keep the same order and length (nine entries).
     */
    static final CharSequence languageCodes[] = new CharSequence[]{"el", "en", "es", "it", "pt", "ru", "tr", "uk", "zh",};
    private static final CharSequence languageNames[] = {"Ελληνικά", "English", "Español", "Italiano", "Português, Brasileiro", "Русский", "Türkçe", "Українська", "中文（简体）"};
    public static final byte[] CIPHER_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Index i labels a limit of i + 1 lines for i below 5. The last entry stands for every stored
     * value outside 1..5; see getMaxLinesIndex.
     */
    private static final CharSequence maxLinesLabels[] = new CharSequence[]{"1", "2", "3", "4", "5", "no limit"};

    private CheckBoxPreference notiCompactPref;
    private CheckBoxPreference notiClosePref;
    private CheckBoxPreference notiTransparentPref;
    private CheckBoxPreference notiLightDarkPref;
    private CheckBoxPreference notiOldStylePref;
    ActivityMain activity;
    private Preference localePref;
    private Preference maxLinesPref;
    private Preference lyricsTextSizePref;
    private Preference coversQualityPref;
    Preference minDurationPref;
    private Preference prevPlaybackTimePref;
    private Preference dirsPref;
    private Preference playlistImportPref;
    private Preference nowPlayingPref;
    private Preference widgetCustomizePref;
    private Preference fullScreenPref;
    /**
     * Shared by the wired and Bluetooth pickers. The stored action is used directly as an index
     * and is clamped only in onCreate.
     */
    private CharSequence headsetActions[];
    private Preference headsetPlugPref;
    private Preference headsetBtPlugPref;
    /**
     * Loaded in onCreate from a resource array. The stored scrobbler mode indexes it after being
     * clamped to its bounds.
     */
    CharSequence scrobblerNames[];
    Preference scrobblerPref;
    /**
     * Clamped style read once in onCreate; the now-playing dialog marks it as the current choice.
     */
    private int nowPlayingIndex;
    private Preference lockScreenShowPref;
    private Preference lockScreenIfPlayingPref;
    /**
     * Kept so onDestroy can unregister the listener that onCreate registered on these same
     * preferences.
     */
    private SharedPreferences preferences = null;
    // Scrobbler choice waiting for its app to be present; checked on resume
    int pendingScrobbler = -1;

    /**
     * Redraws the playback notification only while the music service exists; with no instance it
     * does nothing.
     */
    private void updateServiceNotification() {
        ServiceMusic service = ServiceMusic.getInstance();
        if (service != null) service.updateNotification(false);
    }

    /**
     * The language that getLanguageIndex resolves is preselected, and LanguageChoiceListener
     * receives the same index.
     */
    private void showLanguageDialog() {
        int i = getLanguageIndex(getResources().getConfiguration());
        Dialogs.create(activity)
                .setItemsWithListener(languageNames, new LanguageChoiceListener(this, i), i)
                .setNeutralButton(R.string.dlg_cancel)
                .showSized();
    }

    /**
     * Preselects the current limit; a stored value outside 1..5 preselects the "no limit" row.
     */
    private void showMaxLinesDialog() {
        int v = getMaxLinesIndex(AppPrefs.getItemMaxLines());
        Dialogs.create(activity)
                .setItemsWithListener(maxLinesLabels, new MaxLinesChoiceListener(this, v), v)
                .setNeutralButton(R.string.dlg_cancel)
                .showSized();
    }

    private void showScrobblerDialog() {
        // Clamping keeps a stale or negative stored mode on a valid row. Unlike the other pickers,
        // this dialog has no cancel button.
        int sc = Math.max(0, Math.min(AppPrefs.getScrobblerMode(), scrobblerNames.length - 1));
        Dialogs.create(activity)
                .setItemsWithListener(scrobblerNames, new ScrobblerChoiceListener(this, sc), sc)
                .showSized();
    }

    /**
     * Reads the count fresh from IgnoreList on each call, so the summary follows changes to the
     * excluded directories.
     */
    final void updateExcludedDirsSummary() {
        int count = IgnoreList.getInstance().count();
        dirsPref.setSummary(activity.getString(R.string.prfs_sum_excluded_dirs, count));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // activity must be set before anything below, because summaries, the ads check and later
        // dialogs all use it.
        activity = (ActivityMain) getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Paired with the unregister call in onDestroy. From here on every key written to the
        // default preferences reaches onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        Resources res = getResources();
        // i is reused further down for the scrobbler index.
        int i = getLanguageIndex(res.getConfiguration());
        localePref = findPreference("p_locale");
        localePref.setOnPreferenceClickListener(this);
        localePref.setTitle(getString(R.string.prfs_language));
        localePref.setSummary(languageNames[i]);

        maxLinesPref = findPreference("p_item_max_lines");
        maxLinesPref.setOnPreferenceClickListener(this);
        updateMaxLinesSummary(AppPrefs.getItemMaxLines());

        lyricsTextSizePref = findPreference("p_lrc_text_size");
        lyricsTextSizePref.setOnPreferenceClickListener(this);
        // false only stores and shows the size; the lyrics are not refreshed during setup.
        setLyricsTextSize(AppPrefs.getLrcTextSize(), false);

        coversQualityPref = findPreference("p_covers_quality");
        coversQualityPref.setOnPreferenceClickListener(this);
        updateCoversQualitySummary();

        minDurationPref = findPreference("p_min_duration");
        minDurationPref.setOnPreferenceClickListener(this);

        prevPlaybackTimePref = findPreference("p_prev_playback_time");
        // Stored in milliseconds, shown in whole seconds: 90500 ms becomes 90.
        updatePrevPlaybackTime(AppPrefs.getPrevPlaybackTimeMs() / 1000L);
        prevPlaybackTimePref.setOnPreferenceClickListener(this);

        dirsPref = findPreference("p_dirs");
        dirsPref.setOnPreferenceClickListener(this);

        playlistImportPref = findPreference("p_pl_import");
        playlistImportPref.setOnPreferenceClickListener(this);
        findPreference("p_scan").setOnPreferenceClickListener(this);
        findPreference("p_credits").setOnPreferenceClickListener(this);
        findPreference("p_email").setOnPreferenceClickListener(this);

        widgetCustomizePref = findPreference("p_w_customize_4x1");
        widgetCustomizePref.setSummary(getString(R.string.prfs_title_w_customize_, "4x1"));
        widgetCustomizePref.setOnPreferenceClickListener(this);

        fullScreenPref = findPreference("p_full_screen");
        // While ads are active the full-screen box is forced off here, and onPreferenceChange
        // refuses to turn it on.
        if(activity.hasAds()) {
            ((CheckBoxPreference)fullScreenPref).setChecked(false);
        }
        fullScreenPref.setOnPreferenceChangeListener(this);

        nowPlayingPref = findPreference("p_now_playing");
        nowPlayingPref.setOnPreferenceClickListener(this);
        // Example: a stored 5 shows label "2", and a negative value shows "1".
        nowPlayingIndex = Math.max(0, Math.min(AppPrefs.getNowPlayingStyle(), nowPlayingOptions.length - 1));
        nowPlayingPref.setSummary(nowPlayingOptions[nowPlayingIndex]);

        // The title shows the minimum duration in whole seconds, e.g. 30000 ms as 30.
        minDurationPref.setTitle(getString(R.string.x_sec, AppPrefs.getMinDurationMs() / 1000));
        updateExcludedDirsSummary();

        scrobblerNames = res.getStringArray(R.array._scrobblers);
        scrobblerPref = findPreference("p_scrbblr");
        scrobblerPref.setOnPreferenceClickListener(this);
        // Same clamp as in showScrobblerDialog, so the summary and the dialog's preselected row
        // agree.
        i = Math.max(0, Math.min(AppPrefs.getScrobblerMode(), scrobblerNames.length - 1));
        scrobblerPref.setSummary(scrobblerNames[i]);

        headsetActions = res.getTextArray(R.array.p_entries_headset_plug_action);
        headsetPlugPref = findPreference("p_headset_plug_action");
        headsetPlugPref.setOnPreferenceClickListener(this);
        // Wired and Bluetooth titles share one format string; only the prefix differs.
        headsetPlugPref.setTitle(getString(R.string.prfs_title_headset_plug, ""));
        headsetPlugPref.setSummary(headsetActions[Math.max(0, Math.min(AppPrefs.getHeadsetPlugAction(), headsetActions.length - 1))]);

        headsetBtPlugPref = findPreference("p_headset_bt_plug_action");
        headsetBtPlugPref.setOnPreferenceClickListener(this);
        headsetBtPlugPref.setTitle(getString(R.string.prfs_title_headset_plug, "(Bluetooth) "));
        headsetBtPlugPref.setSummary(headsetActions[Math.max(0, Math.min(AppPrefs.getHeadsetBtPlugAction(), headsetActions.length - 1))]);

        lockScreenShowPref = findPreference("p_ls_show");
        lockScreenShowPref.setSummary(getString(R.string.prfs_sum_lock_own, getString(R.string.app_name)));
        lockScreenIfPlayingPref = findPreference("p_ls_if_playing");
        // The "only if playing" option can be used only while lock-screen display is on;
        // onSharedPreferenceChanged keeps it in step.
        lockScreenIfPlayingPref.setEnabled(AppPrefs.isLockScreenShow());

        notiCompactPref = (CheckBoxPreference) findPreference("p_noti_compact_mode_only");
        notiCompactPref.setOnPreferenceChangeListener(this);
        notiClosePref = (CheckBoxPreference) findPreference("p_noti_close");
        notiClosePref.setOnPreferenceChangeListener(this);
        notiTransparentPref = (CheckBoxPreference) findPreference("p_noti_b_transparent");
        notiTransparentPref.setOnPreferenceChangeListener(this);
        notiLightDarkPref = (CheckBoxPreference) findPreference("p_noti_l_dark");
        notiLightDarkPref.setOnPreferenceChangeListener(this);
        notiOldStylePref = (CheckBoxPreference) findPreference("p_noti_old_style");
        // The old-style option exists only on API 24 and up. Below that it is removed from its
        // category, and the other notification options stay enabled.
        if(Build.VERSION.SDK_INT >= 24) {
            notiOldStylePref.setOnPreferenceChangeListener(this);
        } else {
            PreferenceCategory category = (PreferenceCategory) findPreference("cat_noti");
            category.removePreference(notiOldStylePref);
        }
        // The preference object still exists after removal, so its checked state can be read.
        // Below API 24 the value has no effect, because updateNotificationPrefsState enables
        // everything there.
        updateNotificationPrefsState(notiOldStylePref.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Below API 23 the list padding is zeroed. The root view and the list lookup may each be
        // null, so both are checked.
        if(Build.VERSION.SDK_INT < 23) {
            if (v != null) {
                View lv = v.findViewById(android.R.id.list);
                if (lv != null) {
                    lv.setPadding(0, 0, 0, 0);
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Following the Preference contract, returning true stores the new value and false keeps
        // the old one. changed decides whether the notification is also redrawn.
        boolean changed;

        if(preference == fullScreenPref) {
            // Without ads the mode is applied at once. With ads a message is shown and the change
            // is refused, so the box stays off.
            if(!activity.hasAds()) {
                activity.setFullScreen(((Boolean) newValue).booleanValue());
                return true;
            }
            Dialogs.showMessage(activity, R.string.info_feature_after_remove_ads_, null).show();
            changed = false;
        } else if(preference == notiCompactPref) {
            // Compact, close and light/dark return true without a redraw here;
            // onSharedPreferenceChanged redraws the notification once their key is written.
            return true;
        } else if(preference == notiClosePref) {
            return true;
        } else if(preference == notiTransparentPref) {
            // Turning transparency on or off sets light/dark to the same value in AppPrefs, in the
            // stored preferences and in its checkbox.
            boolean value = ((Boolean)newValue).booleanValue();
            AppPrefs.notiTransparent = value;
            AppPrefs.notiLightDark = value;

            // Writing p_noti_l_dark also triggers onSharedPreferenceChanged, which redraws the
            // notification a second time.
            AppPrefs.getPrefs().edit().putBoolean("p_noti_l_dark", value).apply();
            notiLightDarkPref.setChecked(value);
            changed = true;
        } else if(preference == notiLightDarkPref) {
            return true;
        } else if(preference == notiOldStylePref) {
            // The other notification options are enabled or disabled before the new value is
            // stored.
            updateNotificationPrefsState(((Boolean)newValue).booleanValue());
            return true;
        } else {
            changed = false;
        }
        if(changed) {
            updateServiceNotification();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == minDurationPref) {
            // Durations are stored in milliseconds and edited in whole seconds. Each listener is
            // given this fragment.
            int duration = AppPrefs.getMinDurationMs() / 1000;
            TextEditDialogs.showLongEditDialog(activity, R.string.prfs_title_min_song_dur, R.string.hint_seconds, duration, new SettingsMinDurationListener(this));
        } else if (preference == prevPlaybackTimePref) {
            long duration = AppPrefs.getPrevPlaybackTimeMs() / 1000L;
            TextEditDialogs.showLongEditDialog(activity, R.string.prfs_title_max_playback_time, R.string.hint_seconds, duration, new PrevPlaybackTimeListener(this));
        } else if (preference == headsetPlugPref || preference == headsetBtPlugPref) {
            int selected;
            String prefix;
            int type;
            if(preference == headsetPlugPref) {
                selected = AppPrefs.getHeadsetPlugAction();
                // Type 1 is wired, 2 is Bluetooth; HeadsetActionChoiceListener passes it back to
                // onHeadsetActionChosen.
                type = 1;
                prefix = "";
            } else {
                selected = AppPrefs.getHeadsetBtPlugAction();
                type = 2;
                prefix = "(Bluetooth) ";
            }
            // The stored action is preselected. HeadsetActionChoiceListener receives the type so
            // the choice goes to the right setting.
            Dialogs.create(activity)
                    .setTitle(getString(R.string.prfs_title_headset_plug, prefix))
                    .setItemsWithListener(headsetActions, new HeadsetActionChoiceListener(this, type), selected)
                    .setNeutralButton(R.string.dlg_cancel)
                    .showSized();
        } else if (preference == dirsPref) {
            WhiteDirsDialog.show(activity, MusicDatabase.getInstance(activity), new RefreshRunnable(this));
        } else if (preference == playlistImportPref) {
            activity.importPlaylists();
        } else if (preference == nowPlayingPref) {
            showNowPlayingDialog(activity, nowPlayingIndex, false);
        } else if (preference == widgetCustomizePref) {
            // Customizing requires an existing home-screen widget; without one only a toast
            // appears.
            if(WidgetSupport.hasWidgets()) {
                ActivityWidget.start(activity);
                // Slides the widget screen up from the bottom, with no exit animation for the
                // current screen.
                activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
            } else {
                UiHelper.showToast(R.string.widget_add_first);
            }
        } else if (preference == localePref) {
            showLanguageDialog();
        } else if (preference == scrobblerPref) {
            showScrobblerDialog();
        } else if (preference == maxLinesPref) {
            showMaxLinesDialog();
        } else if (preference == lyricsTextSizePref) {
            int ls = AppPrefs.getLrcTextSize();
            // ls is passed both as the field's starting value and to the listener.
            TextEditDialogs.showLongEditDialog(activity, R.string.prfs_title_lyrics_text_size, R.string.lyrics_text_size_span, ls, new LyricsTextSizeListener(this, ls));
        } else if (preference == coversQualityPref) {
            showCoversQualityDialog(activity, this);
        } else if ("p_scan".equals(preference.getKey())) {
            activity.screens.push(2, null);
        } else if ("p_credits".equals(preference.getKey())) {
            // Reuses the credits click handler directly, passing a null view.
            new CreditsClickListener(activity).onClick(null);
        } else if ("p_email".equals(preference.getKey())) {
            UiHelper.sendEmail(activity, new String[]{getString(R.string.developer_email)}, getString(R.string.app_name));
        }
        // Every click is reported as handled, including keys with no branch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending scrobbler is checked on every resume, such as after returning from another
        // app.
        applyPendingScrobbler();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // AppPrefs reloads the key first, so the getters used in the cases below already return
        // the new value.
        AppPrefs.loadPreference(key);
        switch(key) {
            case "p_audio_focus_force":
                // Enabling forced audio focus shows the remove-ads notice while ads are active.
                if(AppPrefs.isAudioFocusForce()) showRemoveAdsInfo();
                break;
            case "p_scrbblr":
                MusicBroadcaster.init(activity);
                break;
            case "p_sort_year_album":
                // The flag is read directly from prefs, and the activity then re-sorts its lists.
                TrackSorter.sortByDate = prefs.getBoolean(key, false);
                activity.refreshSorting();
                break;
            case "p_noti_old_style":
            case "p_noti_compact_mode_only":
            case "p_noti_close":
            case "p_noti_l_dark":
            case "p_locale":
                // These keys only need the notification redrawn.
                updateServiceNotification();
                break;
            case "p_ls_show":
                boolean lsShow = AppPrefs.isLockScreenShow();
                // Keeps the "only if playing" option in step with the show switch, as set up in
                // onCreate.
                lockScreenIfPlayingPref.setEnabled(lsShow);
                activity.applyLockScreen((Window)null);
                break;
        }
    }

    /**
     * Saves the chosen action for wired (type 1) or Bluetooth (type 2) and updates that summary.
     * Any other type saves nothing, but ServicePlug.applyAction still runs. Any index above 0
     * first shows the remove-ads notice. index is not clamped, so it must be a valid row of
     * headsetActions.
     */
    final void onHeadsetActionChosen(int index, int type) {
        if(index > 0) showRemoveAdsInfo();

        if(type == 1) {
            AppPrefs.setHeadsetPlugAction(index);
            headsetPlugPref.setSummary(headsetActions[index]);
        } else if(type == 2) {
            AppPrefs.setHeadsetBtPlugAction(index);
            headsetBtPlugPref.setSummary(headsetActions[index]);
        }
        ServicePlug.applyAction(activity, index);
    }

    private void applyPendingScrobbler() {
        // Only mode 1 is applied, and only once its package is enabled. The pending value is
        // cleared either way, so each choice is tried on a single resume.
        if(pendingScrobbler == 1 && MusicBroadcaster.isPackageEnabled(activity, "com.adam.aslfms")) {
            scrobblerPref.setSummary(scrobblerNames[pendingScrobbler]);
            AppPrefs.setScrobblerMode(pendingScrobbler);
        }
        pendingScrobbler = -1;
    }

    private void showRemoveAdsInfo() {
        // Does nothing while no ads are active.
        if(activity.hasAds()) {
            Dialogs.showMessage(activity, R.string.info_feature_after_remove_ads, null).show();
            AppPrefs.setSleepTime(false);
        }
    }

    public static String decryptSecret() {
        String result = LicenseStore.decrypt("pRZYcZxMJOC9lUvB59x5LLNr154Nj3vkK3HlUJEYQM4=", CIPHER_KEY);
        return result == null ? "" : result;
    }

    final void updateMaxLinesSummary(int maxLines) {
        // Example: 3 shows "3"; 0 or 9 shows "no limit".
        int v = getMaxLinesIndex(maxLines);
        maxLinesPref.setSummary(maxLinesLabels[v]);
    }

    static void setNowPlayingBorder(ImageView img) {
        // The border goes on the image's parent, not on the image; clearNowPlayingBorder removes
        // it by setting a transparent color.
        View v = (View)img.getParent();
        v.setBackgroundResource(R.drawable.bg_border_np);
    }

    public void updateCoversQualitySummary() {
        // The label depends on where the stored quality lies against ArtworkCache's sample size;
        // see coverQualityLabel.
        coversQualityPref.setSummary(coverQualityLabel(AppPrefs.getCoversQuality(), ArtworkCache.getSampleSize()));
    }

    void updatePrevPlaybackTime(long playbackSec) {
        // Title and summary both show the same seconds value.
        prevPlaybackTimePref.setTitle(getString(R.string.x_sec, playbackSec));
        prevPlaybackTimePref.setSummary(getString(R.string.prfs_sum_playback_sec_skip, playbackSec));
    }

    static void clearNowPlayingBorder(ImageView img) {
        View v = (View)img.getParent();
        v.setBackgroundColor(0);
    }

    // Before Android 7 the old-style notification is the only one, so its options stay enabled
    private void updateNotificationPrefsState(boolean oldStyle) {
        boolean allEnabled = true;
        if(Build.VERSION.SDK_INT >= 24 && oldStyle == false) allEnabled = false;

        notiCompactPref.setEnabled(allEnabled);
        notiClosePref.setEnabled(allEnabled);
        notiTransparentPref.setEnabled(allEnabled);
        notiLightDarkPref.setEnabled(allEnabled);
    }

    private int getLanguageIndex(Configuration conf) {
        // Uses the app's chosen locale, or the system language when none is stored. The search
        // runs from the end of languageCodes and falls back to index 1, English, when nothing
        // matches: "ru" gives 5, "de" gives 1.
        String lang = AppPrefs.getLocale();
        if(lang.isEmpty()) lang = conf.locale.getLanguage();
        if(!lang.isEmpty()) {
            for(int len = languageCodes.length; --len >= 0; ) {
                if (lang.equals(languageCodes[len])) return len;
            }
        }
        return 1;
    }

    private int getMaxLinesIndex(int maxLines) {
        // Values 1..5 map to index maxLines - 1. Anything else, including 0 and negatives, maps to
        // index 5, the "no limit" row.
        int v = maxLines < 1 || maxLines > (maxLinesLabels.length - 1) ? maxLinesLabels.length : maxLines;
        return v - 1;
    }

    void setLyricsTextSize(int size, boolean restart) {
        // Stores the size and shows it in sp. Only with restart does the activity refresh the
        // lyrics, which onCreate skips.
        AppPrefs.setLrcTextSize(size);
        lyricsTextSizePref.setSummary(size + " sp");
        if(restart) activity.refreshLyrics();
    }

    public static void showCoversQualityDialog(ActivityMain activity, SettingsFragment fragment) {
        // max is ArtworkCache's sample size and also the seek bar's range. The stored quality is
        // clamped into 0..max, and fragment is passed on to the apply listener.
        final int max = ArtworkCache.getSampleSize();
        int q = AppPrefs.getCoversQuality();
        q = Math.max(0, Math.min(q, max));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_covers_quality, null);
        TextView tv = layout.findViewById(R.id.tvLabel);
        DSeekBar sb = layout.findViewById(R.id.sb_cover_quality);
        sb.setMax(max);

        DialogBuilder db = Dialogs.create(activity)
                .setTitle(R.string.prfs_title_covers_quality)
                .setViewDismissible(layout, false)
                .setPositiveButton(R.string.dlg_apply, new CoversQualityApplyListener(sb, fragment, activity))
                .setNeutralButton(R.string.dlg_cancel);
        sb.setOnSeekBarChangeListener(new SeekBarLabelListener(tv, db, q));
        // Moving the bar to max first makes setting q a real change unless q equals max, so the
        // label listener receives the starting value.
        sb.setProgress(max);
        sb.setProgress(q);
        db.showSized();
    }

    public static void showNowPlayingDialog(ActivityMain activity, int selectedStyle, boolean displayHeader) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View  layout = inflater.inflate(R.layout.dialog_nowplaying, null);
        // Two previews, one per style. selectedStyle 0 marks the first, and any other value marks
        // the second.
        ImageView img1 = layout.findViewById(R.id.image1);
        ImageView img2 = layout.findViewById(R.id.image2);
        img1.setImageResource(R.drawable.np1_360);
        img2.setImageResource(R.drawable.np2_360);
        if(displayHeader) {
            TextView header = layout.findViewById(R.id.header);
            header.setText(activity.getText(R.string._settings) + " > " + activity.getText(R.string.prfs_ui));
            header.setVisibility(View.VISIBLE);
        }
        DialogBuilder db = Dialogs.create(activity)
                .show()
                .replaceWithView(layout, -1, -7, -7)
                .setView(layout);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds of np1_360 are decoded, without loading pixels; that size is used for
        // both previews.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.np1_360, opts);

        int iw = opts.outWidth;
        int ih = opts.outHeight;
        int maxW = UiHelper.getScreenWidth(activity) / 2;

        // Two previews side by side: each at most half the screen width
        if(iw > maxW) {
            // Example: a 720x1280 image on a 1080-wide screen gets maxW 540 and ratio 0.75, giving
            // 540x960. The float product is truncated back to int.
            float aspectRatio = (float)maxW / iw;
            iw = maxW;
            ih *= aspectRatio;
        }

        // One LayoutParams object is set on both images, so they share the same size.
        ViewGroup.LayoutParams lps = img1.getLayoutParams();
        lps.width = iw;
        lps.height = ih;
        img1.setLayoutParams(lps);
        img2.setLayoutParams(lps);

        if(selectedStyle == 0) {
            setNowPlayingBorder(img1);
        } else {
            setNowPlayingBorder(img2);
        }
        // One listener serves both images, and it also receives the dialog and the current style.
        ImageChoiceListener l = new ImageChoiceListener(img1, img2, db, selectedStyle, activity);
        img1.setOnClickListener(l);
        img2.setOnClickListener(l);
    }

    static int coverQualityLabel(int quality, int max) {
        // 0 always gives "recommended", even when max is also 0; a value equal to max gives "max";
        // anything else gives "improved".
        return quality == 0 ? R.string.cover_quality_recommended :
                quality == max ? R.string.cover_quality_max :
                        R.string.cover_quality_improved;
    }

}
