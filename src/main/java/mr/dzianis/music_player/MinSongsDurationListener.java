/*
 * Takes the minimum song duration entered in seconds, stores it in milliseconds, shows it on the
 * button and then reloads the library.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.TextEditDialogs;

class MinSongsDurationListener
    implements TextEditDialogs.IntCallback
{

    final MinDurationClickListener holder;

    MinSongsDurationListener(MinDurationClickListener minDurationClickListener)
    {
        holder = minDurationClickListener;
    }

    @Override
    public void accept(int i)
    {
        // Seconds become milliseconds, e.g. 30 is stored as 30000.
        AppPrefs.setMinDurationMs(i * 1000);
        holder.button.setText(holder.activity.getString(R.string.b_min_songs_duration, i));
        holder.activity.reloadLibrary();
    }
}
