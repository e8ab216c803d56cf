/*
 * Context wrapper around the application context that hands out a window manager which logs
 * instead of throwing when a view cannot be added. getSystemService wraps only the window service,
 * and every other service passes through unchanged. getApplicationContext returns this wrapper, so
 * code that asks for the application context still gets the wrapping behaviour. When addView
 * fails, the added view's hierarchy is dumped through Logger, and the exception is logged and not
 * rethrown.
 */
package mr.dzianis.music_player;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import mr.dzianis.music_player.util.Logger;

public final class LoggingContext extends ContextWrapper {
    public LoggingContext(Context base) {
        // Wraps the application context of base, not base itself.
        super(base.getApplicationContext());
    }

    @Override
    public Object getSystemService(String name) {
        Object ss = super.getSystemService(name);
        if (ss == null) {
            return null;
        }
        // A null service is returned as it is above; only a non-null window manager gets wrapped,
        // and each call makes a new wrapper.
        if (Context.WINDOW_SERVICE.equals(name)) {
            Logger.log(Log.INFO, "S", "ss: " + ss);
            return new LoggingWindowManager((WindowManager) ss);
        }
        return ss;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    private static final class LoggingWindowManager implements WindowManager {
        private final WindowManager delegate;

        LoggingWindowManager(WindowManager delegate) {
            this.delegate = delegate;
        }

        private void logViewTree(View view, String e) {
            StringBuilder sb = new StringBuilder();
            appendViewTree(view, e, sb);
            Logger.log(Log.INFO, "V", "j: " + sb.toString());
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            try {
                delegate.addView(view, params);
            } catch (BadTokenException e) {
                logViewTree(view, "");
                Logger.logException(e);

            } catch (Throwable e) {
                logViewTree(view, "T");
                Logger.logException(e);
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return delegate.getDefaultDisplay();
        }

        @Override
        public void removeView(View view) {
            delegate.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            delegate.removeViewImmediate(view);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            delegate.updateViewLayout(view, params);
        }

        @Override
        public android.graphics.Region getCurrentImeTouchRegion() {
            return delegate.getCurrentImeTouchRegion();
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            delegate.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        /**
         * Each level adds four spaces to the prefix, and a TextView also gets a second line with
         * its text. With prefix T, a group holding one TextView gives the lines 'Tv: group', 'T
         * v: text view' and 'T    v: its text'.
         */
        private void appendViewTree(View view, String e, StringBuilder sb) {
            sb.append('\n').append(e).append("v: ").append(view.toString());
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                final int count = vg.getChildCount();
                for (int i = 0; i < count; i++) {
                    appendViewTree(vg.getChildAt(i), e + "    ", sb);
                }
            } else if (view instanceof TextView) {
                sb.append('\n').append(e).append("v: ").append(((TextView) view).getText());

            }
        }
    }
}
