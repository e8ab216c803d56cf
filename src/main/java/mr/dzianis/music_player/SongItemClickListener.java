package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class SongItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityMain activity;
    final EqualizerController adapter;

    SongItemClickListener(ActivityMain activity, EqualizerController adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        short[] levels = this.adapter.getCustomLevels(position);
        activity.applyEqualizerLevels(levels);
    }
}
