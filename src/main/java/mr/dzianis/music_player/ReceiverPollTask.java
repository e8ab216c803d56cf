/*
 * Polls every 99 ms after a headset event until the pending device shows as connected, then posts
 * the delivery task after the delay for that state.
 */
package mr.dzianis.music_player;

class ReceiverPollTask implements Runnable {
    final HeadsetReceiver receiver;

    ReceiverPollTask(HeadsetReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Stops silently once more than 3333 ms have passed since the event.
        if (System.currentTimeMillis() - this.receiver.lastEventTime > 3333) {
            return;
        }
        // Removing itself first leaves at most one poll queued.
        this.receiver.handler.removeCallbacks(this);
        if (this.receiver.isStateActive()) {
            this.receiver.handler.postDelayed(this.receiver.deliverTask, this.receiver.pendingState == 1 ? HeadsetReceiver.delayFirst : HeadsetReceiver.delayRepeat);
            return;
        }
        this.receiver.handler.postDelayed(this, 99);
    }
}
