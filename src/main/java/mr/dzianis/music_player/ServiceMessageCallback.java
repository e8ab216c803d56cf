/*
 * Handles messages posted to the music service's handler, choosing by their what code. Code 1
 * carries a Boolean state, code 2 asks for a refresh, and code 3 restores a source from a key and
 * index pair.
 */
package mr.dzianis.music_player;

import android.os.Handler;
import android.os.Message;

import mr.dzianis.music_player.track.key.ItemKey;

class ServiceMessageCallback implements Handler.Callback {
    final ServiceMusic service;

    ServiceMessageCallback(ServiceMusic service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {

        // Once the service is destroyed, every message is left unhandled.
        if (service.destroyed) {
            return false;
        }
        switch (message.what) {
            case 1:
                service.handleStateMessage((Boolean) message.obj);
                return true;
            case 2:
                service.handleRefreshMessage();
                return true;
            case 3:
                ServiceMusic.MessagePayload payload = (ServiceMusic.MessagePayload) message.obj;
                service.restoreSource((ItemKey) payload.first, (Integer) payload.second);
                return true;
        }
        return false;
    }
}
