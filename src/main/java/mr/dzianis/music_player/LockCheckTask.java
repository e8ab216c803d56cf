/*
 * Delayed retry posted by ScreenStateReceiver. Each run calls lockIfIdle(false), so the lock
 * screen starts only while the screen is off.
 */
package mr.dzianis.music_player;

class LockCheckTask implements Runnable {
    final ScreenStateReceiver receiver;

    LockCheckTask(ScreenStateReceiver screenStateReceiver) {
        this.receiver = screenStateReceiver;
    }

    @Override
    public void run() {
        this.receiver.lockIfIdle(false);
    }
}
