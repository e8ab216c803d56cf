/*
 * Shows the app's lock screen activity in response to screen-off, screen-on and unlock broadcasts
 * while the music service runs. onReceive maps each action to a code (0 off, 1 on, 2 user
 * present), reports it to App, caches whether the device lock is secure, and then, according to
 * the lock-screen preferences, starts ActivityLock, refreshes it or starts retries. lockIfIdle
 * starts the activity and, on a secure lock, reposts LockCheckTask, so the activity keeps being
 * re-shown while the screen stays off. Static fields are shared by all instances; instance fields
 * hold per-receiver timing.
 */
package mr.dzianis.music_player;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.Logger;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * When set, the lock screen is shown only if the device lock is secure.
     */
    public static boolean lockEnabled;
    /**
     * True after an unlock until the next screen-off; a screen-off that follows an unlock forces
     * lastLockState to be read again.
     */
    private static boolean userPresent;
    /**
     * Cached secure-lock result: -1 unknown, 0 not secure, 1 secure. It is recomputed at most once
     * per lock cycle.
     */
    private static int lastLockState;
    /**
     * False from screen-off until unlock, so that screen-on starts the lock activity only while
     * the device has not been unlocked yet.
     */
    private boolean userPresentFlag = true;
    private Context context;
    /**
     * Remaining 222 ms retries while the keyguard restricts input. It is reset to 10 on each
     * screen-off.
     */
    private int retryCount = 0;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    private boolean secureLock = false;
    private long screenOffTime = 0L;
    private Handler handler = new Handler();
    private Runnable lockTask = new LockCheckTask(this);
    /**
     * Cycles from -1 to 3 inside computeRetryDelay to spread the short retries.
     */
    private int stepIndex = -1;

    static {
        lastLockState = -1;
    }

    public ScreenStateReceiver(Context context) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    private void startLockActivity(Context context) {
        Intent intent = new Intent(context, ActivityLock.class);
        // NEW_TASK is required to start from a receiver context. SINGLE_TOP and CLEAR_TOP reuse a
        // running instance instead of stacking copies. NO_USER_ACTION suppresses the user-leave
        // hint.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        int state = -1;
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                state = 0;
                break;
            case Intent.ACTION_SCREEN_ON:
                state = 1;
                break;
            case Intent.ACTION_USER_PRESENT:
                state = 2;
                break;
        }
        int stateCode = state;
        switch (stateCode) {
            case 0:
                this.userPresentFlag = false;
                break;
            case 2:
                this.userPresentFlag = true;
                break;
        }
        // App is told every code, including -1 for an unrecognised action, even when the service
        // is not running.
        App.onScreenState(stateCode);
        if (ServiceMusic.isRunning()) {
            System.nanoTime();
            // A screen-off right after an unlock invalidates the cached lock type, since the user
            // may have changed it while unlocked.
            if (stateCode == 0 && userPresent) {
                lastLockState = -1;
            }
            if (lastLockState < 0) {
                lastLockState = isSecureLock(context) ? 1 : 0;
            }
            boolean secureLock = lastLockState > 0;
            switch (stateCode) {
                case 0:
                    userPresent = false;
                    this.secureLock = secureLock;
                    this.screenOffTime = System.currentTimeMillis();
                    // Ten 222 ms retries are allowed once the first 1111 ms after screen-off have
                    // passed.
                    this.retryCount = 10;
                    break;
                case 2:
                    userPresent = true;
                    break;
            }
            boolean lockShow = AppPrefs.isLockScreenShow();
            boolean lockIfPlaying = AppPrefs.isLockScreenIfPlaying();
            // Screen-on is handled completely here and never reaches the retry logic below. With
            // the lock screen disabled but a secure lock, only the notification is refreshed.
            if (stateCode == 1) {
                if (!lockShow && secureLock) {
                    System.nanoTime();
                    ServiceMusic music = ServiceMusic.getInstance();
                    if (music != null) {
                        music.updateNotification(true);
                    }
                }
                if (!this.userPresentFlag && lockShow) {
                    // Playback rules it out only when the "only while playing" preference is on
                    // and nothing is playing.
                    boolean playingAllowed = !(lockIfPlaying && !ServiceMusic.isPlaying());
                    boolean lockAllowed = !lockEnabled || secureLock;
                    if (playingAllowed && lockAllowed) {
                        startLockActivity(this.context);
                    }
                }
                return;
            }
            if (!lockShow) {
                return;
            }
            if (lockEnabled && !secureLock) {
                return;
            }
            boolean isPlaying = ServiceMusic.isPlaying();
            // With the "only while playing" preference on and nothing playing, the existing lock
            // activity is just updated instead of started.
            if (lockIfPlaying && !isPlaying) {
                showLockScreen();
                return;
            }
            // Screen-off cancels any queued retry and locks immediately. Unlock cancels retries
            // and refreshes the lock activity only for a secure lock.
            switch (stateCode) {
                case 0:
                    this.handler.removeCallbacks(this.lockTask);
                    lockIfIdle(true);
                    break;
                case 2:
                    this.handler.removeCallbacks(this.lockTask);
                    if (secureLock) {
                        showLockScreen();
                    }
                    break;
            }
        }
    }

    private void showLockScreen() {
        ActivityLock.update();
    }


    /**
     * Starts the lock activity when forced or when the screen is not interactive; a retry that
     * runs after the screen has come back on therefore does nothing and ends the chain.
     */
    void lockIfIdle(boolean immediate) {
        if (immediate || !(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? this.powerManager.isScreenOn() : this.powerManager.isInteractive())) {
            startLockActivity(this.context);
            if (this.secureLock) {
                long delayMillis = -1;
                // While the keyguard restricts input, it retries every 111 ms during the first
                // 1111 ms after screen-off, then every 222 ms until retryCount runs out. From 10
                // that allows 10 more retries.
                if (this.keyguardManager.inKeyguardRestrictedInputMode()) {
                    long delta = System.currentTimeMillis() - this.screenOffTime;
                    if (delta < 1111) {
                        delayMillis = 111;
                    } else {
                        int i = this.retryCount;
                        this.retryCount = i - 1;
                        if (i > 0) {
                            delayMillis = 222;
                        }
                    }
                } else {
                    long delta = System.currentTimeMillis() - this.screenOffTime;
                    // Without a restrictive keyguard, it keeps rescheduling for up to 660000 ms
                    // (11 minutes) after screen-off.
                    if (!(delta >= 660000)) {
                        delayMillis = computeRetryDelay(delta);
                    }
                }
                if (delayMillis > 0) {
                    this.handler.postDelayed(this.lockTask, delayMillis);
                }
            }
        }
    }


    /**
     * Gives 111 ms before 1111 ms since screen-off and 222 ms before 2222 ms. After that,
     * stepIndex yields 0, 99, 198, 297 and 396 ms in turn, and a 0 falls back to aligning with the
     * next 5 s mark after screen-off (60 s marks from 60333 ms). For example, delta 12000 gives
     * 5111 - 2000 = 3111, firing at 15111.
     */
    private long computeRetryDelay(long delta) {
        if (delta < 1111) {
            this.stepIndex = -1;
            return 111;
        } else if (delta < 2222) {
            return 222;
        } else {
            long delayMillis = ((long) (this.stepIndex + 1)) * 99;
            this.stepIndex++;
            if (this.stepIndex > 3) {
                this.stepIndex = -1;
            }
            if (delayMillis > 0) {
                return delayMillis;
            }
            if (delta < 60333) {
                return (5000 + 111) - (delta % 5000);
            }
            return (60000 + 111) - (delta % 60000);
        }
    }

    /**
     * From Android Jelly Bean on, the answer comes from KeyguardManager.isKeyguardSecure. Older
     * versions call the hidden platform class by reflection, and any exception there leaves the
     * answer false.
     */
    private boolean isSecureLock(Context context) {
        boolean isSecure = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isSecure = this.keyguardManager.isKeyguardSecure();
        } else {
            try {
                Class lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                Object lockPatternUtils = lockPatternUtilsClass.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
                isSecure = ((Boolean) lockPatternUtilsClass.getMethod("isSecure", new Class[0]).invoke(lockPatternUtils, new Object[0])).booleanValue();
            } catch (Exception e) {
            }
        }

        return isSecure;
    }


}
