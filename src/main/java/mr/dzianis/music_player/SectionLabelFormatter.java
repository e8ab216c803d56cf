package mr.dzianis.music_player;

import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.TrackSorter;

class SectionLabelFormatter implements DFastScroller.ValueFormatter {
    final ActivityMain activity;

    SectionLabelFormatter(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override
    public String formatValue(float coefficient, int height) {
        // The ratio coefficient/height maps to an adapter position. Its label follows the current
        // tab's sort mode; a group header takes the label of its group's first track.
        int pos = ActivityMain.positionAt(this.activity, coefficient / height);
        return TrackSorter.sectionLabel(this.activity.tracksAdapter.getNonHeaderSong(pos), this.activity.sortSettings.getSortMode(this.activity.currentKey));
    }
}
