/*
 * Turns the receiver's shared click count into one command by its remainder after dividing by 3: 1
 * means play or pause, 2 means next, 0 means previous. For example, 4 clicks give remainder 1,
 * which is play or pause. The count is reset to zero before the command is sent.
 */
package mr.dzianis.music_player;

class RemoteControlTask implements Runnable {
    final ReceiverRemoteControl receiver;

    RemoteControlTask(ReceiverRemoteControl receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        String action;
        switch (ReceiverRemoteControl.clickCount % 3) {
            case 0:
                action = ServiceMusic.ACTION_PREVIOUS;
                break;
            case 1:
                action = ServiceMusic.ACTION_PLAY_PAUSE;
                break;
            case 2:
                action = ServiceMusic.ACTION_NEXT;
                break;
            default:
                action = null;
                break;
        }
        ReceiverRemoteControl.clickCount = 0;
        ServiceMusic.sendCommand(action);
    }
}
