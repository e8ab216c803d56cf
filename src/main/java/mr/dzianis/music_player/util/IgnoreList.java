package mr.dzianis.music_player.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Collection of directory paths that should be
 * ignored. Stores them as a newline-separated
 * string in preferences.
 */
public class IgnoreList {

    private static final Object LOCK = new Object();

    /**
     * Volatile is required for the double-checked locking in getInstance(), so another thread
     * never sees a reference to a partly built list.
     */
    private static volatile IgnoreList instance = null;


    /**
     * Constructs the list and loads stored entries.
     */
    private IgnoreList() {
        // save() writes a leading and trailing newline, which trim() drops here; an empty store
        // splits into one empty string, and fillFrom skips it.
        String saved = AppPrefs.getDirs().trim();
        load(Arrays.asList(saved.split("\\n")), false);
    }

    /**
     * Replaces the current list with the non-empty entries of the provided input.
     *
     * @param lines candidate files or directory paths to import
     * @param save  whether to persist changes to preferences
     */
    private void load(List<String> lines, boolean save) {
        HashMap<String, Boolean> unique = new HashMap<>();
        fillFrom(unique, lines);
        // The map is swapped, not cleared, so a set taken earlier from getNames() keeps showing
        // the old entries.
        entries = unique;
        if (save)
            save(entries);
    }

    /**
     * Safely retrieves the singleton instance of the IgnoreList.
     * Uses the Double-Checked Locking pattern to ensure thread safety
     * with minimal synchronization overhead.
     *
     * @return the single instance of the IgnoreList
     */
    public static IgnoreList getInstance() {
        if (instance == null)
            synchronized (LOCK) {
                if (instance == null)
                    instance = new IgnoreList();
            }
        return instance;
    }

    private HashMap<String, Boolean> entries;

    /**
     * Reloads the list with the given entries and persists it.
     *
     * @param lines lines to replace current list
     */
    public void reload(List<String> lines) {
        load(lines, true);
    }

    /**
     * Removes provided entries from the list and persists changes.
     *
     * @param unwanted collection of entries to delete
     */
    public void removeEntries(List<String> unwanted) {
        for (String s : unwanted) {
            if (s != null) {
                entries.remove(s.trim());
            }
        }
        save(entries);
    }

    /**
     * @return the number of stored entries.
     */
    public int size() {
        return entries.size();
    }

    public int count() {
        return entries.size();
    }

    /**
     * @return whether the list contains any directories to ignore.
     */
    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * @return view of current ignored directory names.
     */
    public Set<String> getNames() {
        // Live key view: it follows addAndSave and removeEntries, but not reload, which swaps the
        // map.
        return entries.keySet();
    }

    /**
     * Fills the map with non-empty unique directory paths.
     *
     * @param bucket destination map
     * @param lines  new entries to store
     */
    private void fillFrom(HashMap<String, Boolean> bucket, List<String> lines) {
        // Lines are kept as given, not trimmed; empty lines are skipped and the first copy of a
        // duplicate wins.
        for (String line : lines)
            if (!line.isEmpty() && !bucket.containsKey(line))
                bucket.put(StringUtils.intern(line), true);
    }

    /**
     * Saves directories into the preferences.
     */
    private void save(HashMap<String, Boolean> bucket) {
        ArrayList<String> list = new ArrayList<>(bucket.keySet());
        // Sorting keeps the stored string the same whatever the hash order, e.g. {"/b", "/a"} is
        // saved as "\n/a\n/b\n".
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        for (String s : list)
            sb.append(s).append('\n');
        AppPrefs.setDirs(sb.toString());
    }

    /**
     * Checks whether the list contains the specified directory.
     *
     * @param dirname directory name to query
     * @return {@code true} if present in the ignore list
     */
    public boolean contains(String dirname) {
        // Every stored value is true, so a non-null value means the key is present.
        return entries.get(dirname) != null;
    }

    /**
     * Adds new paths to the ignore list and persists the updated set.
     *
     * @param list new directory paths.
     */
    public void addAndSave(List<String> list) {
        fillFrom(entries, list);
        save(entries);
    }

    /**
     * @return the default entries split into lines
     */
    public List<String> readDefaults() {
        // This reads getDefaultDirs(), not the list in use, and leaves the list unchanged.
        return Arrays.asList(AppPrefs.getDefaultDirs().trim().split("\\n"));
    }
}
