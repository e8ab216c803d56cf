package mr.dzianis.music_player;

/**
 * Hands out the bound ServiceMusic to listeners. ServiceMusicCallback is the one declared in
 * MusicCallbacks.
 */
public interface ServiceMusicCaller extends MusicCallbacks {
    void addListener(ServiceMusicCallback listener);

    void removeListener(ServiceMusicCallback listener);
}
