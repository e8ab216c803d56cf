package mr.dzianis.music_player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import mr.dzianis.music_player.util.FileUtils;

/**
 * Invisible trampoline. An audio file opened from another app arrives here as a VIEW intent; the
 * uri is resolved to a file path while this activity still holds the read grant, then handed to
 * ActivityMain as a VIEW intent. Started without data (UiHelper.openNullActivity) it only closes.
 */
public class ActivityNull extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            String path = FileUtils.resolveUriPath(this, data);
            // An unresolved uri is passed on as it is, with the read grant.
            Uri target = path != null ? Uri.fromFile(new File(path)) : data;
            startActivity(new Intent(Intent.ACTION_VIEW, target, this, ActivityMain.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        finish();
    }
}
