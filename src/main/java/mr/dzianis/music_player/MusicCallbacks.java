/*
 * Holds the callback that receives the music service once the service is ready.
 */
package mr.dzianis.music_player;

public interface MusicCallbacks {
    interface ServiceMusicCallback {
        void onServiceReady(ServiceMusic service);
    }
}
