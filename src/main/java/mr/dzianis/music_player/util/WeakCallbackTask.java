/*
 * Advances a shared rotating index over UiHelper.codes and decrypts the entry at the new index
 * with UiHelper.key. It pings the result and publishes the returned code to App. The code also
 * goes to a listener that is held only weakly, so a collected listener is skipped.
 */
package mr.dzianis.music_player.util;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.util.license.LicenseStore;

final class WeakCallbackTask implements Runnable {
    final WeakReference reference;

    WeakCallbackTask(WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public void run() {
        int code;
        {
            int codeIndex = UiHelper.codeIndex + 1;
            // The index wraps with modulo; with three codes it runs 0, 1, 2, 0.
            UiHelper.codeIndex = (codeIndex % UiHelper.codes.length);
            String codeStr = LicenseStore.decrypt(UiHelper.codes[UiHelper.codeIndex], UiHelper.key);
            // The decrypted address is pinged; a null one (decrypt failed) gives -1.
            code = UiHelper.pingUrl(codeStr);
            App.setCode(code);
        }
        UiHelper.AdLoadListener listener = (UiHelper.AdLoadListener) reference.get();
        if (listener != null) {
            listener.onResult(code);
        }
    }
}
