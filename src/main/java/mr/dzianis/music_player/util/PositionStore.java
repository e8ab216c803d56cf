package mr.dzianis.music_player.util;

import mr.dzianis.music_player.track.key.ItemKey;

/**
 * Storage interface for playback positions.
 */
public interface PositionStore {
    /**
     * Clears any stored playback position for the media item.
     *
     * @param key key for the track
     */
    void resetPosition(ItemKey key);

    /**
     * Saves a playback position for the given key.
     *
     * @param key       key for the track
     * @param posMillis position
     */
    void setPosition(ItemKey key, int posMillis);

    /**
     * Returns the saved position.
     *
     * @param key key for the track
     * @return stored position
     */
    int getPosition(ItemKey key);

    /**
     * Read with the same ItemKey as the position methods.
     */
    int getPlayCount(ItemKey key);

}
