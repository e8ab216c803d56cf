/*
 * Pooled request for AlbumArtLoader: a view load id, two strings, a weak view reference and an
 * ArtCacheKey. equals, hashCode and getId all use viewId alone.
 */
package mr.dzianis.music_player.images;

import android.view.View;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.track.ArtCacheKey;

public class SimpleArtRequest implements Identifiable
{
    int viewId;
    String artist;
    String album;

    WeakReference<View> viewRef;
    ArtCacheKey info;

    /**
     * Overwrites every field on reuse; AlbumArtLoader passes its entity id as artist and its name
     * as album.
     */
    public SimpleArtRequest set(int viewId, String artist, String album, WeakReference<View> viewRef, ArtCacheKey info)
    {
        this.viewId = viewId;

        this.artist = artist;
        this.album = album;

        this.viewRef = viewRef;
        this.info = info;

        return this;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj instanceof SimpleArtRequest)
        {
            return viewId == ((SimpleArtRequest) obj).viewId;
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
