/*
 * Tracks storage and media-scanner broadcasts on the App. mediaBusy becomes true when a scan
 * starts or a volume is mounted, unmounted or ejected, and false only when a scan finishes. Every
 * action except scan start also calls notifyMediaChange: 4 after a scan, 1 on mount, 2 on unmount
 * or eject.
 */
package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaStateReceiver extends BroadcastReceiver {

    final App app;



    MediaStateReceiver(App app) {
        this.app = app;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }

        // Any other action leaves the App untouched.
        switch (action) {
            case Intent.ACTION_MEDIA_SCANNER_STARTED:
                app.mediaBusy = true;
                break;
            case Intent.ACTION_MEDIA_SCANNER_FINISHED:
                app.mediaBusy = false;
                app.notifyMediaChange(4);
                break;
            case Intent.ACTION_MEDIA_MOUNTED:
                app.mediaBusy = true;
                app.notifyMediaChange(1);
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                app.mediaBusy = true;
                app.notifyMediaChange(2);
                break;
            case Intent.ACTION_MEDIA_EJECT:
                app.mediaBusy = true;
                app.notifyMediaChange(2);
                break;
        }

    }

}
