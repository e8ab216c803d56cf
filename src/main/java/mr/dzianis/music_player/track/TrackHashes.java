/*
 * Derives two string keys from a track: pathKey from its folder and file name, and folderKey from
 * its artist, genre and last folder segment. Both keys start with the folder's hash code and a
 * slash.
 */
package mr.dzianis.music_player.track;

public class TrackHashes {
    public final String folderKey;
    public final String pathKey;

    public TrackHashes(Track track) {
        StringBuilder sb = new StringBuilder();
        sb.append(track.getFolder().hashCode());
        sb.append('/');
        int prefixLength = sb.length();
        String name = track.getFileName();
        sb.append(name.substring(0, Math.min(1, name.length())).toLowerCase());
        sb.append(name.hashCode());
        int dotPos = name.lastIndexOf('.');
        // For "song.mp3", dotPos 4 appends the lowercased characters at indexes 0, 1, 2 and 3,
        // which give "song". A name with no dot, or only a leading dot, has nothing sampled.
        if (dotPos > 0) {
            if (dotPos >= 4) {
                int quarter1 = dotPos / 4;
                sb.append(name.substring(quarter1 - 1, quarter1).toLowerCase());
            }
            if (dotPos >= 2) {
                int mid = dotPos / 2;
                sb.append(name.substring(mid - 1, mid).toLowerCase());
                int quarter3 = (dotPos * 3) / 4;
                sb.append(name.substring(quarter3 - 1, quarter3).toLowerCase());
            }
            sb.append(name.substring(dotPos - 1, dotPos).toLowerCase());
        }
        this.pathKey = sb.toString();
        // Cuts back to the folder-hash prefix so that folderKey reuses it.
        sb.delete(prefixLength, sb.length());
        int lastSlash = track.getFolder().lastIndexOf('/');
        sb.append(track.artist.hashCode());
        sb.append('O');
        sb.append(track.genre.hashCode());
        sb.append('O');
        sb.append(track.getFolder().substring(lastSlash + 1).hashCode());
        this.folderKey = sb.toString();
    }
}
