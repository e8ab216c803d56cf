package mr.dzianis.music_player.images;

import android.view.View;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.TrackHashes;

public class ArtRequest implements Identifiable
{
    int viewId;
    String artist;
    String album;
    String title;

    WeakReference<View> viewRef;
    TrackHashes info;

    /**
     * artist holds track.getPath(), album track.getFolder() and title track.genre; every field is
     * overwritten on reuse.
     */
    public ArtRequest set(int viewId, Track track, WeakReference<View> viewRef, TrackHashes info)
    {
        this.viewId = viewId;

        this.artist = track.getPath();
        this.album = track.getFolder();
        this.title = track.genre;

        this.viewRef = viewRef;
        this.info = info;

        return this;
    }

    /**
     * Requests are equal when they share viewId, whatever the track, matching the
     * one-request-per-view rule.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj instanceof ArtRequest)
        {
            return viewId == ((ArtRequest) obj).viewId;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return viewId;
    }

    @Override
    public int getId()
    {
        return viewId;
    }
}
