package mr.dzianis.music_player.adapter;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selection state for the song-list adapter.
 */
public class SelectionState {

    // ── Fields ────────────────────────────────────────────────────────────────

    private SparseBooleanArray selectAll  = new SparseBooleanArray();
    private boolean   selectAllMode   = false;

    // ── Queries ───────────────────────────────────────────────────────────────

    /** Returns how many items are currently selected. */
    public int getCount() {
        // Only true entries are ever stored, because toggle deletes rather than storing false.
        // size() is therefore the selected count.
        return selectAll.size();
    }

    /** Returns {@code true} if select-all mode is on or at least one item is selected. */
    public boolean isActive() {
        // Select-all mode makes the state active even when no position is selected.
        return selectAllMode || selectAll.size() > 0;
    }

    /** Returns {@code true} if at least one item is selected. */
    public boolean hasSelection() {
        return selectAll.size() > 0;
    }

    /** Returns {@code true} if select-all mode is on. */
    public boolean isSelectAll() {
        return selectAllMode;
    }

    /** Returns {@code true} if the track at {@code position} is currently selected. */
    public boolean isSelected(int position) {
        return selectAll.get(position);
    }

    // ── Mutations ─────────────────────────────────────────────────────────────

    /** Selects the track at {@code position}. */
    public void select(int position) {
        selectAll.put(position, true);
    }

    /** Toggles the selection of the track at {@code position}. */
    public void toggle(int position) {
        if (selectAll.get(position)) selectAll.delete(position);
        else selectAll.put(position, true);
    }

    /** Clears all selections. */
    public void clear() {
        selectAll.clear();
    }

    /** Enables or disables the "select all" mode flag. */
    public void setSelectAll(boolean selectAll) {
        this.selectAllMode = selectAll;
    }

    // ── Bulk access ───────────────────────────────────────────────────────────

    /** Returns a snapshot of the currently selected adapter positions. */
    public List<Integer> getSelectedList() {
        int size  = selectAll.size();
        List<Integer> result = new ArrayList<>(size);
        // Keys come out ascending, so the list is in row order.
        for (int i = 0; i < size; i++) result.add(selectAll.keyAt(i));
        return result;
    }

    /** Returns the internal {@link SparseBooleanArray} directly. */
    public SparseBooleanArray getSelectedArray() {
        // Live array, not a copy: changes made through it change the selection.
        return selectAll;
    }

    /** Returns the first selected position. */
    public int firstSelected() {
        // Keys are kept ascending, so this is the lowest selected position. Requires a non-empty
        // selection.
        return selectAll.keyAt(0);
    }

    /** Returns the last selected position. */
    public int lastSelected() {
        // Highest selected position. Requires a non-empty selection.
        return selectAll.keyAt(selectAll.size() - 1);
    }

    // ── Convenience ───────────────────────────────────────────────────────────

    /**
     * Clears the selection if any items are currently selected and returns {@code true},
     * or returns {@code false} without modifying state if nothing was selected.
     */
    public boolean clearSelectionIfAny(int visibleCount) {
        if (hasSelection()) {
            clear();
            return true;
        }
        return false;
    }
}
