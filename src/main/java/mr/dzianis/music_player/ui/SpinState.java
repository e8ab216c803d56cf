package mr.dzianis.music_player.ui;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.SortSettings;
import mr.dzianis.music_player.util.TrackSorter;

/**
 * State of the spinning header button, and the view and sort option dialogs of the main menu.
 */
public class SpinState {
    public static boolean spinning;

    /** TrackSorter modes in the order of R.array.sort_modes. */
    private static final int[] SORT_MODES = {0, 1, 2, 3, 4, 8};

    public static boolean isSpinning() {
        return spinning;
    }

    /**
     * Toggles AppPrefs list mode and duration mode. Each row shows a check box icon for its
     * current state; a pick flips that one and refreshes the lists.
     */
    public static void showViewOptions(final ActivityMain activity) {
        int[] states = {checkIcon(AppPrefs.isListMode()), checkIcon(AppPrefs.isDurationMode())};
        Dialogs.create(activity)
                .setTitle(R.string.view_options)
                .setItemsWithListenerAndState(activity.getResources().getTextArray(R.array.view_modes),
                        (parent, view, position, id) -> {
                            if (position == 0) AppPrefs.setListMode(!AppPrefs.isListMode());
                            else AppPrefs.setDurationMode(!AppPrefs.isDurationMode());
                            activity.updateLists();
                        }, -1, states)
                .show();
    }

    private static int checkIcon(boolean checked) {
        return checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background;
    }

    /**
     * Sort modes for the open list. Album lists, and built-in playlists whose order is not stored,
     * keep their order and get no dialog; a user playlist not sorted yet (status -1) gets it. A new mode is stored, the list's tracks are sorted by it
     * and the activity is told to show the new order.
     */
    public static void showSortOptions(final ActivityMain activity) {
        final ItemKey key = activity.currentKey;
        final SortSettings settings = App.getInstance().getSortSettings();
        final int current = settings.getPosition(key);
        if (current < 0 && !(key.isType(0) && MusicDatabase.isUserPlaylistId(((GroupKey) key).groupId)) || key.hasType(2)) return;
        int checked = -1;
        for (int i = 0; i < SORT_MODES.length; i++) {
            if (SORT_MODES[i] == current) checked = i;
        }
        Dialogs.create(activity)
                .setTitle(R.string.sort_by)
                .setItemsWithListener(activity.getResources().getTextArray(R.array.sort_modes),
                        (parent, view, position, id) -> {
                            int mode = SORT_MODES[position];
                            if (mode == current) return;
                            settings.setPosition(key, mode);
                            TrackSorter.sort(mode, key.tracks);
                            activity.refreshSorting();
                        }, checked)
                .show();
    }
}
