/*
 * Holds one pooled track-art request: the view's load id, strings copied from a Track, a weak view
 * reference and its TrackHashes. Two requests are equal, hash alike and report the same id
 * whenever their viewId values match, whatever the other fields hold.
 */
package mr.dzianis.music_player.images;

import android.view.View;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.TrackHashes;

public class ArtRequest implements Identifiable
{
    int viewId;
    String path;
    String folder;
    String genre;

    /**
     * Weak, so a queued request does not keep a view alive; loadInBackground drops the request
     * once the view has been collected.
     */
    WeakReference<View> viewRef;
    TrackHashes info;

    /**
     * path holds track.getPath(), folder track.getFolder() and genre track.genre; every field is
     * overwritten on reuse.
     */
    public ArtRequest set(int viewId, Track track, WeakReference<View> viewRef, TrackHashes info)
    {
        this.viewId = viewId;

        this.path = track.getPath();
        this.folder = track.getFolder();
        this.genre = track.genre;

        this.viewRef = viewRef;
        this.info = info;

        return this;
    }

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
