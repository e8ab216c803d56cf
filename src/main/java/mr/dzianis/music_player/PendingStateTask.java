/*
 * Delivers the headset receiver's pending state, clearing pendingState to -1 before handleState
 * runs so a new event can set a fresh one.
 */
package mr.dzianis.music_player;

class PendingStateTask implements Runnable {
    final HeadsetReceiver receiver;

    PendingStateTask(HeadsetReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        int state = this.receiver.pendingState;
        this.receiver.pendingState = -1;
        this.receiver.handleState(App.getContext(), state);
    }
}
