/*
 * Shares one bound ServiceMusic among listeners. addListener stores a listener, hands it the
 * current service (possibly null) and, while none is bound, starts and binds the service.
 * MusicServiceConnection then calls updateService, which stores the result and tells every
 * listener. removeListener hands the removed listener null.
 */
package mr.dzianis.music_player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

public class MusicServiceConnector implements ServiceMusicCaller {

    private List<ServiceMusicCallback> listeners = new ArrayList<>();
    private ServiceMusic service;
    private ServiceConnection connection = new MusicServiceConnection(this);
    Context context;

    public MusicServiceConnector(Context context) {
        // The application context keeps the binding independent of whichever component created the
        // connector.
        this.context = context.getApplicationContext();
    }

    private void bindService(ServiceMusicCallback listener) {
        if (this.service != null) {
            listener.onServiceReady(this.service);
            return;
        }
        Intent intent = new Intent(this.context, ServiceMusic.class);
        androidx.core.content.ContextCompat.startForegroundService(this.context, intent);
        // Flags 0 do not create the service on binding, so the startForegroundService call just
        // before is what brings it up.
        this.context.bindService(intent, this.connection, 0);
    }

    @Override
    public void removeListener(ServiceMusicCallback listener) {
        if (this.listeners.remove(listener)) {
            listener.onServiceReady(null);
        }
    }

    @Override
    public void addListener(ServiceMusicCallback listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            ServiceMusic s = this.service;
            // The listener is told right away even when the value is null, so it knows it has no
            // service yet.
            listener.onServiceReady(s);
            if (s == null) {
                bindService(listener);
            }
        } else if (this.service == null) {
            // A listener still without a service asks again: its binding may have died meanwhile.
            bindService(listener);
        }
    }

    void updateService(ServiceMusic service) {
        // Listeners are notified only if the old or new value is non-null, so a second null, such
        // as a disconnect after a dead binding, is not repeated.
        boolean f = service != null || this.service != null;
        this.service = service;
        if (f) {
            for (ServiceMusicCallback l : this.listeners) {
                l.onServiceReady(service);
            }
        }
    }


}
