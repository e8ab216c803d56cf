/*
 * Maps int keys to strings with two parallel arrays that keep entries in insertion order. put,
 * hasEntry and removeKey each scan the first size slots linearly. append grows both arrays
 * together by five slots when they are full, and removeKey shifts later entries down to keep the
 * filled part contiguous.
 */
package mr.dzianis.music_player.collections;

import java.util.Arrays;

public class IntStringMap {
    private int size = 0;
    private int[] keys;
    private String[] values;

    public IntStringMap() {
        this(10);
    }

    private void append(int key, String value) {
        if (this.size == this.keys.length) {
            grow(5);
        }
        int[] iArr = this.keys;
        int i = this.size;
        iArr[i] = key;
        this.values[i] = value;
        this.size = i + 1;
    }

    /**
     * True only when the key is present and its value equals the given one. A null value never
     * matches, and the scan stops at the first matching key.
     */
    public boolean hasEntry(int key, String value) {
        boolean result = false;
        for (int i = 0; i < this.size; i++) {
            if (this.keys[i] == key) {
                if (value != null && value.equals(this.values[i])) {
                    result = true;
                }
                return result;
            }
        }
        return false;
    }

    public boolean isCurrent(int key, String value) {
        return hasEntry(key, value);
    }

    public void put(int key, String value) {
        for (int i = 0; i < this.size; i++) {
            if (this.keys[i] == key) {
                this.values[i] = value;
                return;
            }
        }
        append(key, value);
    }

    public IntStringMap(int capacity) {
        this.keys = new int[capacity];
        this.values = new String[capacity];
    }

    public void removeKey(int key) {
        int i = 0;
        while (i < this.size) {
            int[] iArr = this.keys;
            if (iArr[i] == key) {
                int i2 = i + 1;
                // Moves the size - i - 1 entries after slot i one place left, so removing slot 1
                // of 4 moves slots 2 and 3.
                System.arraycopy(iArr, i2, iArr, i, (this.size - i) - 1);
                String[] strArr = this.values;
                System.arraycopy(strArr, i2, strArr, i, (this.size - i) - 1);
                this.size--;
                return;
            }
            i++;
        }
    }

    private void grow(int value) {
        int[] iArr = this.keys;
        this.keys = Arrays.copyOf(iArr, iArr.length + value);
        String[] strArr = this.values;
        this.values = Arrays.copyOf(strArr, strArr.length + value);
    }

    public void clear() {
        // Only size is reset. The arrays keep their length and old entries, which later appends
        // overwrite.
        this.size = 0;
    }
}
