/*
 * Click handler that asks the user to pick a storage folder with ACTION_OPEN_DOCUMENT_TREE. The
 * choice comes back to the activity's onActivityResult under requestCode. Below Lollipop the click
 * does nothing.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

final class SdCardDialogListener implements View.OnClickListener {
    final Activity activity;

    final int requestCode;

    SdCardDialogListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(i, requestCode);
        }
    }
}
