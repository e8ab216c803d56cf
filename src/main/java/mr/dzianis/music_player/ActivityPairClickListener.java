/*
 * Click listener bound to one Pair: a click passes the pair's two values to the activity's
 * handlePair.
 */
package mr.dzianis.music_player;

import android.view.View;

class ActivityPairClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final ActivityMain.Pair pair;

    ActivityPairClickListener(ActivityMain activity, ActivityMain.Pair pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onClick(View view) {
        activity.handlePair(pair.first, pair.second);
    }
}
