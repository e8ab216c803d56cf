package mr.dzianis.music_player;

import android.os.Build;
import android.view.View;

class ActivityLayoutListener implements View.OnLayoutChangeListener {

    ActivityLayoutListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View paramView, int paramInt1,
                               int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8) {
        // Reacts only when top or bottom changed. Parameters 2, 4, 6 and 8 are top, bottom, old
        // top and old bottom.
        if (paramInt2 != paramInt6 || paramInt4 != paramInt8) {
            // Height is bottom minus top, e.g. 0 and 1920 give 1920.
            paramInt2 = paramInt4 - paramInt2;
            if (Build.VERSION.SDK_INT >= 21) {
                activity.onLayoutHeightChanged(paramInt2);
            } else {
                // Before API 21, the report is posted to run after the current layout pass instead
                // of inside it.
                paramView.postDelayed(new DelayedLayoutRunnable(this, paramInt2), 0L);
            }
        }
    }

    final ActivityMain activity;
}
