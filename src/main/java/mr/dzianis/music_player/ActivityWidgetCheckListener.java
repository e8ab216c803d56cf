/*
 * Check listener for the widget screen: every change, on or off, refreshes the activity's preview.
 */
package mr.dzianis.music_player;

import android.widget.CompoundButton;

class ActivityWidgetCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ActivityWidget activity;

    ActivityWidgetCheckListener(ActivityWidget activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        activity.updatePreview();
    }
}
