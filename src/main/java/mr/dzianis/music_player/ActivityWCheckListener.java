package mr.dzianis.music_player;

import android.widget.CompoundButton;

/**
 * Any checkbox toggle in the widget screen redraws its preview.
 */
class ActivityWCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ActivityW activity;

    ActivityWCheckListener(ActivityW activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        activity.updatePreview();
    }
}
