package mr.dzianis.music_player;

/**
 * Legacy media-button receiver: only its press count is kept, which RemoteControlTask reads and
 * resets.
 */
class ReceiverRemoteControl {
    static int clickCount;
}
