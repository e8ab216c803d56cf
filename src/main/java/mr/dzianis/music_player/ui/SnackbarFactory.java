/*
 * Builds Material Snackbars that attach to the ViewGroup the caller passes in, rather than to a
 * parent that Snackbar.make would find on its own.
 */
package mr.dzianis.music_player.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.ContentViewCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.reflect.Constructor;

import mr.dzianis.music_player.R;

public class SnackbarFactory {
    public static Snackbar makeSnackbar(ViewGroup parent, int messageId, int duration) {
        // Resolves the string resource against the parent's context, then delegates to the String
        // overload.
        return makeSnackbar(parent, parent.getContext().getString(messageId), duration);
    }

    // Builds the Snackbar through its private constructor so it attaches to the given parent.
    public static Snackbar makeSnackbar(ViewGroup parent, String message, int duration) {
        Snackbar result = null;

        try {
            Constructor<Snackbar> constructor = Snackbar.class
                    .getDeclaredConstructor(ViewGroup.class, View.class, ContentViewCallback.class);
            constructor.setAccessible(true);
            // Inflated without attaching to the parent; the same content layout is passed both as
            // the view and as its ContentViewCallback.
            SnackbarContentLayout view = (SnackbarContentLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.design_layout_snackbar_include, parent, false);
            result = constructor.newInstance(parent, view, view);
        } catch (Exception e) {
        }

        // result stays null when reflection or inflation throws, and the caught exception is
        // discarded, so callers must check the returned value for null.
        if (result != null) {
            result.setText(message);
            result.setDuration(duration);
        }

        return result;
    }
}
