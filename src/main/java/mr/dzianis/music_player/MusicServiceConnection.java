/*
 * Binding callbacks for the music service that forward the outcome to
 * MusicServiceConnector.updateService: the service object on connect, null on disconnect or when
 * the binding dies.
 */
package mr.dzianis.music_player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MusicServiceConnection implements ServiceConnection {

    final MusicServiceConnector connector;

    MusicServiceConnection(MusicServiceConnector connector) {
        this.connector = connector;
    }

    /**
     * A dead binding is treated like a disconnect, and let go, so that the next request binds anew.
     */
    @Override
    public void onBindingDied(ComponentName name) {
        // Unbinding releases the dead connection so the connector can bind this same connection
        // object again.
        this.connector.context.unbindService(this);
        this.connector.updateService(null);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder of any other type leaves the connector and its listeners unchanged.
        if (binder instanceof ServiceMusic.ServiceBinder) {
            this.connector.updateService(((ServiceMusic.ServiceBinder) binder).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.connector.updateService(null);
    }

}
