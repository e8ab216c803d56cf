package mr.dzianis.music_player;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import mr.dzianis.music_player.ui.screens.Screen;
import mr.dzianis.music_player.ui.screens.ScreenContainer;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.FileUtils;

/**
 * The "what's new" page: the change log from the assets, shown as HTML. Opening it marks the
 * current version's notes as seen. The arguments are not used.
 */
public class SimpleInfoScreen extends Screen {

    public SimpleInfoScreen(ActivityMain activity, ScreenContainer container, Bundle arguments) {
        super(activity, container);
        inflateView(R.layout.s_simple_info);
        ((TextView) view.findViewById(R.id.info_text)).setText(Html.fromHtml(FileUtils.getChangesLog(activity)));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> close());
        AppPrefs.markShowWhatsNew();
    }
}
