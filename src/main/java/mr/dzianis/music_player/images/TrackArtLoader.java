/*
 * Contract for track thumbnails: set a placeholder, load into a view, cancel a view, evict one
 * track's cached art, and clear everything.
 */
package mr.dzianis.music_player.images;

import android.content.Context;
import android.view.View;

import mr.dzianis.music_player.track.Track;

public interface TrackArtLoader
{
    void setPlaceholder(Context app, int id);

    void load(View view, Track track);

    void cancel(View view);

    void evict(Track track);

    void clear();
}
