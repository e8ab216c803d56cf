/*
 * Loads both widget options from the shared preferences into checkboxes and attaches one shared
 * listener that redraws the preview on each toggle. When the screen is paused, it writes both
 * values back and asks Widget4x1 to redraw. Reading and writing use the same keys with a default
 * of true.
 */
package mr.dzianis.music_player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.w.Widget4x1;

/**
 * Customises the 4x1 home-screen widget: each option is a checkbox, the preview follows every
 * toggle and the choices are saved, and the placed 4x1 widgets redrawn, when the screen is left.
 */
public class ActivityWidget extends Activity {
    private CheckBox coverBox, darkBox;
    private View previewView, coverView;
    private TextView previewText;

    /**
     * Passes no extras, so this screen takes all of its state from the preferences.
     */
    static void start(ActivityMain activity) {
        activity.startActivity(new Intent(activity, ActivityWidget.class));
    }

    /** The chosen language (settings) applies to the activity's resources. */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(AppPrefs.applyLocaleContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_widget);
        previewView = findViewById(R.id.w_preview);
        coverView = findViewById(R.id.w_cover);
        previewText = findViewById(R.id.w_text);
        coverBox = findViewById(R.id.w_show_cover);
        darkBox = findViewById(R.id.w_dark);
        // The checkboxes are set before the listener is attached, so restoring them causes no
        // redraw; the single updatePreview call below then draws the preview once.
        coverBox.setChecked(AppPrefs.getPrefs().getBoolean("p_w4_cover", true));
        darkBox.setChecked(AppPrefs.getPrefs().getBoolean("p_w4_dark", true));
        ActivityWidgetCheckListener listener = new ActivityWidgetCheckListener(this);
        coverBox.setOnCheckedChangeListener(listener);
        darkBox.setOnCheckedChangeListener(listener);
        updatePreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here writes the choices every time the screen is left or covered, not on each
        // toggle; apply() updates the in-memory preferences at once and writes to disk later.
        AppPrefs.getPrefs().edit()
                .putBoolean("p_w4_cover", coverBox.isChecked())
                .putBoolean("p_w4_dark", darkBox.isChecked())
                .apply();
        // Runs after the edit, so the redraw can see the new values.
        new Widget4x1().update(this, false);
    }

    void updatePreview() {
        coverView.setVisibility(coverBox.isChecked() ? View.VISIBLE : View.GONE);
        boolean dark = darkBox.isChecked();
        // Fully opaque colours: the dark option gives a dark background with white text, and the
        // light option a light background with dark text.
        previewView.setBackgroundColor(dark ? 0xFF212121 : 0xFFF5F5F5);
        previewText.setTextColor(dark ? 0xFFFFFFFF : 0xFF212121);
    }
}
