/*
 * Sets the music stream to 7 and feeds raw touch events to the panel's volume button. After each
 * move it checks the stream level and the volume label, and after release it checks that the label
 * fades out.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sliding up or down on the panel's volume button changes the music volume and shows it. */
@RunWith(RobolectricTestRunner.class)
public class VolumeDragTest {

    @Test
    public void dragChangesTheVolume() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        View button = activity.findViewById(R.id.b_volume);
        TextView label = activity.findViewById(R.id.tv_volume);

        // Every event uses x 10 and only y changes; a smaller y is further up.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // A 10-pixel move shows the label with the current value, 46 for level 7, without changing
        // the stream.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 290, 0));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("46", label.getText().toString());
        // Fifty pixels above the press point the level goes up one step to 8, and the label reads
        // 53.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 250, 0));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("53", label.getText().toString());

        // Moving back to 290 before lifting returns the level to 7, so the level follows the
        // finger's offset from the press, not a running total.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 290, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 290, 0));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("46", label.getText().toString());
        assertTrue(Host.waitFor(() -> label.getAlpha() == 0));
    }
}
