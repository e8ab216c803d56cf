/*
 * Runs after the tag editor saves a track. It refreshes album-art caches, lists and the
 * now-playing view. If the edited track shares the current track's folderId, it reloads the track
 * in the service or refreshes the details panel. Finally it turns the saved action bits into
 * ActivityMain change flags.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.AlbumArtUtils;
import mr.dzianis.music_player.util.TagEditor;

class ItemActionListener implements TagEditor.OnTagSavedListener {
    final ActivityMain activity;
    final Track item;
    ItemActionListener(ActivityMain activity, Track t) {
        this.activity = activity;
        this.item = t;
    }

    @Override
    public void onTagSaved(Track before, int actions, Track after) {
        int flags = 0;
        // The bound service's current track takes precedence over the activity's copy, which is
        // used only while no service is connected.
        Track curTrack = this.activity.currentTrack;
        ServiceMusic music = this.activity.musicService;
        if (music != null) {
            curTrack = ServiceMusic.getCurrentTrack();
        }
        // 70 masks bits 2, 4 and 64; any of them re-caches the art for both the old and new tags.
        int changes = actions & 70;
        if (changes != 0) {
            AlbumArtUtils.cacheTrack(after);
            AlbumArtUtils.cacheTrack(before);
            if (this.item.folderId == curTrack.folderId) {
                App.getInstance().refreshCurrentTrack();
            }
        }
        this.activity.updateLists();
        this.activity.updateNowPlaying();
        if (this.item.folderId == curTrack.folderId) {
            // The service takes the saved tags on a title change too (bit 1), so the panel shows them.
            if ((actions & 71) != 0) {
                if (music != null) {
                    music.reloadTrack();
                }
                this.activity.showTrack(this.item);
            } else if (this.activity.detailsVisible && (actions & 16) != 0) {
                this.activity.updateDetails();
            }
        }
        // Maps action bits to change flags: bit 2 gives 8, bit 4 or 64 gives 4, bit 32 gives 16.
        // For example, actions 6 gives 8|4 = 12 and actions 0 gives 0.
        if ((actions & 2) != 0) {
            flags = 8;
        }
        if ((actions & 68) != 0) {
            flags |= 4;
        }
        if ((actions & 32) != 0) {
            flags |= 16;
        }
        ActivityMain.applyChanges(this.activity, flags);
    }
}
