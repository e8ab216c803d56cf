/*
 * Runnable posted by Logger.scheduleUpload. It sends one Answers event named after
 * pendingUploadType when the device is online, and otherwise posts itself again every two minutes
 * with the same type.
 */
package mr.dzianis.music_player.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mr.dzianis.music_player.App;

final class UploadTask implements Runnable
{

    @Override
    public void run()
    {
        String typeStr;
        int type = Logger.pendingUploadType;

        boolean connected = UiHelper.isNetworkConnected(App.getInstance());
        // When the device is online, uploads are allowed and the run state is 1, any pending type
        // other than 4 becomes 4, and that change is kept in pendingUploadType.
        boolean uploadOnStart = connected && App.isUploadAllowed() &&
                type != 4 && App.getRunState() == 1;

        if (uploadOnStart) {
            Logger.pendingUploadType = 4;
            type = 4;
        }

        switch (type) {
            case 0:
                typeStr = "UA";
                break;
            case 1:
                typeStr = "UP";
                break;
            case 2:
                typeStr = "UL";
                break;
            case 3:
                typeStr = "UX";
                break;
            case 4:
                typeStr = "UD";
                break;
            // For -1 or an unknown type, nothing is sent and nothing is posted again.
            default:
                return;
        }

        // Type 1 is sent even when uploads are not allowed. Storing today as the upload day makes
        // scheduleUpload skip posting for the rest of the day, and pendingUploadType keeps its
        // value after sending.
        if (connected && (App.isUploadAllowed() || type == 1)) {
            AppPrefs.setUploadDay(Logger.getCurrentDay());
            Answers.getInstance().logCustom(new CustomEvent(typeStr));
        } else {
            App.postDelayed(this, 120000);
        }
    }

}
