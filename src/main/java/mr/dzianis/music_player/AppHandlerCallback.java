/*
 * Handler callback that handles no message: returning false lets the Handler's own handleMessage
 * run.
 */
package mr.dzianis.music_player;

import android.os.Handler;
import android.os.Message;

class AppHandlerCallback implements Handler.Callback {
    final App app;

    AppHandlerCallback(App app) {
        this.app = app;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
