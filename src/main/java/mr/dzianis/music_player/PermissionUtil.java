/*
 * Checks and requests external-storage permissions. Write access counts as full access:
 * requestStoragePermissions returns true only when write is granted. If read is already granted it
 * asks the system directly; otherwise it shows an explanation dialog whose dismissal sends the
 * request. Every request uses code 10, the same code PermissionDialogDismissListener uses, so the
 * result arrives in the activity's permission-result callback.
 */
package mr.dzianis.music_player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import mr.dzianis.music_player.ui.dialogs.Dialogs;

public class PermissionUtil {
    private static final String STORAGE_PERMISSIONS[] = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * ro picks READ (index 0), otherwise WRITE (index 1). Before API 23 permissions are granted at
     * install time, so it returns true there.
     */
    private static boolean hasStoragePermission(Context c, boolean ro) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return c.checkSelfPermission(STORAGE_PERMISSIONS[ro ? 0 : 1]) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestStoragePermissions(AppCompatActivity activity) {
        if(hasStoragePermission(activity, false)) {
            return true;
        } else if(hasStoragePermission(activity, true)) {
            activity.requestPermissions(STORAGE_PERMISSIONS, 10);
        } else {
            showPermissionExplanation(activity, STORAGE_PERMISSIONS);
        }
        return false;
    }

    public static boolean hasReadStoragePermission(Context c) {
        return hasStoragePermission(c, true);
    }

    /**
     * Asks only for read access, and always shows the explanation dialog before the request.
     */
    public static boolean ensureReadPermission(AppCompatActivity activity) {
        if(hasStoragePermission(activity, true)) {
            return true;
        } else {
            showPermissionExplanation(activity, new String[] {
                STORAGE_PERMISSIONS[0],
            });
            return false;
        }
    }

    private static void showPermissionExplanation(AppCompatActivity activity, String permissions[]) {
        Dialogs.create(activity)
               .setMessage(R.string.perms_explain_sd)
               .setPositiveButton(R.string.dlg_ok)
               .setOnDismissListener(new PermissionDialogDismissListener(activity, permissions))
               .showSized();
    }
}
