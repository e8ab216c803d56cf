/*
 * A single process-wide pool that gives each distinct non-empty string an int id starting at 1 and
 * maps ids back to strings. intern assigns ids under a lock on the map and stores each string at
 * its id in an array that grows 50 slots at a time. Slot 0 and unassigned slots hold the empty
 * string, so getString returns "" for any id not yet given out.
 */
package mr.dzianis.music_player.track;

import java.util.Arrays;
import java.util.HashMap;

import mr.dzianis.music_player.util.StringUtils;

public class StringPool {
    private static final StringPool instance = new StringPool();
    private final HashMap<String, Integer> indexByString = new HashMap<>();
    private String[] strings = new String[50];

    public static StringPool getInstance() {
        return instance;
    }

    private StringPool() {
        fillEmpty(this.strings, 0);
    }

    private void ensureCapacity(int index) {
        synchronized (this.indexByString) {
            if (index >= this.strings.length) {
                String[] newArr = new String[(this.strings.length + 50)];
                System.arraycopy(this.strings, 0, newArr, 0, this.strings.length);
                fillEmpty(newArr, this.strings.length);
                this.strings = newArr;
            }
        }
    }

    public String getString(int index) {
        synchronized (this.indexByString) {
            if (index < 0 || index >= this.strings.length) {
                return "";
            }
            return this.strings[index];
        }
    }

    public int intern(String value) {
        Integer id;
        if (value == null || value.isEmpty()) {
            // Null or empty gives -1, which getString answers with the empty string.
            return -1;
        }
        synchronized (this.indexByString) {
            id = this.indexByString.get(value);
            if (id == null) {
                String interned = StringUtils.intern(value);
                // Ids follow the map's size, so the third new string gets 3.
                id = this.indexByString.size() + 1;
                // Ids rise one at a time, so a single 50-slot growth covers the new id; id 50
                // grows the array from 50 to 100 slots.
                ensureCapacity(id);
                this.indexByString.put(interned, id);
                this.strings[id] = interned;
            }
        }
        return id;
    }

    private static void fillEmpty(String[] arr, int from) {
        Arrays.fill(arr, from, arr.length, "");
    }
}
