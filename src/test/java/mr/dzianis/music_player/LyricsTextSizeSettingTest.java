/*
 * Sets the lyrics text size through the settings dialog and checks both the preference summary and
 * the text size of the lyrics view.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Lyrics text size, 24: the summary and the lyrics view take the size. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTextSizeSettingTest {
    @Test
    public void enteredSizeSizesTheLyrics() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_lrc_text_size));
        Host.type("24");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("24 sp"));
        // getTextSize reports pixels, so 24 sp is converted with the display metrics; at a scaled
        // density of 2 that is 48 px, and the half-pixel tolerance absorbs rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) activity.findViewById(R.id.tv_lyrics)).getTextSize(), 0.5f);
    }
}
