/*
 * Handles a pick in the max-lines list by turning the row into a line count, saving it, updating
 * the summary and redrawing the track rows.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;

class MaxLinesChoiceListener implements AdapterView.OnItemClickListener {
    final SettingsFragment owner;
    final int initialIndex;

    MaxLinesChoiceListener(SettingsFragment owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows 0 to 4 stand for 1 to 5 lines; the last row, "no limit", is stored as 0.
        if (position != initialIndex) {
            // Example: row 2 gives 3 lines, and row 5 gives 0.
            int lines = position < 5 ? position + 1 : 0;
            AppPrefs.setItemMaxLines(lines);
            owner.updateMaxLinesSummary(lines);
            // The track rows are redrawn so they use the new line limit.
            owner.activity.tracksAdapter.notifyDataSetChanged();
        }
    }
}
