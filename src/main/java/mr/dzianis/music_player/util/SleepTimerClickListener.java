/*
 * Turns the sleep-timer dialog's picker values into a trigger time or a song count, then passes
 * them with a toast message to the listener when clicked. Spinner position 1 counts time from now,
 * 2 targets a clock time and 3 counts songs. Any other position disables the timer, reported as -1
 * for both the trigger time and the song count.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;

import java.util.Calendar;

import mr.dzianis.music_player.R;

class SleepTimerClickListener implements View.OnClickListener {
    final SleepTimerDialog dialog;
    final Spinner modeSpinner;
    final NumberPicker hoursPicker;
    final NumberPicker minutesPicker;
    final boolean is24HourFormat;
    final NumberPicker amPmPicker;
    final NumberPicker songsPicker;
    final Context context;
    final SleepTimerDialog.SleepTimerListener listener;

    SleepTimerClickListener(SleepTimerDialog dialog, Spinner modeSpinner, NumberPicker hoursPicker, NumberPicker minutesPicker, boolean is24HourFormat, NumberPicker amPmPicker, NumberPicker songsPicker, Context context, SleepTimerDialog.SleepTimerListener listener) {
        this.dialog = dialog;
        this.modeSpinner = modeSpinner;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.is24HourFormat = is24HourFormat;
        this.amPmPicker = amPmPicker;
        this.songsPicker = songsPicker;
        this.context = context;
        this.listener = listener;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int selectedItemPosition = this.modeSpinner.getSelectedItemPosition();
        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed before the base time is read, so trigger minus base is whole minutes.
        calendar.set(Calendar.SECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        long triggerTime = -1;
        int songCount = -1;
        if (selectedItemPosition == 1) {
            calendar.add(Calendar.HOUR, this.hoursPicker.getValue());
            // The minutes picker holds 5-minute steps, so a value of 2 adds 10 minutes.
            calendar.add(Calendar.MINUTE, this.minutesPicker.getValue() * 5);
            // round up to the next 5 minutes
            int remainder = calendar.get(Calendar.MINUTE) % 5;
            if (remainder > 0) {
                calendar.add(Calendar.MINUTE, 5 - remainder);
            }
            triggerTime = calendar.getTimeInMillis();
        } else if (selectedItemPosition == 2) {
            int value = this.hoursPicker.getValue();
            if (!this.is24HourFormat) {
                // 12-hour value with AM/PM to hour of day
                value = this.hoursPicker.getValue();
                // Examples: 12 AM becomes 0, 3 PM becomes 15 and 12 PM stays 12.
                if (this.amPmPicker.getValue() == 0) {
                    if (value == 12) {
                        value = 0;
                    }
                } else if (value != 12) {
                    value += 12;
                }
            }
            calendar.set(Calendar.HOUR_OF_DAY, value);
            calendar.set(Calendar.MINUTE, this.minutesPicker.getValue() * 5);
            triggerTime = calendar.getTimeInMillis();
            // A time earlier than now moves to the same time tomorrow.
            if (triggerTime < timeInMillis) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                triggerTime = calendar.getTimeInMillis();
            }
        } else if (selectedItemPosition == 3) {
            songCount = this.songsPicker.getValue();
        }
        String message = null;
        String prefix = this.context.getString(R.string._sleep_timer) + ": ";
        if (triggerTime < 0 && songCount < 0) {
            message = prefix + this.context.getString(R.string.toast_st_disabled);
        } else if (triggerTime > 0) {
            // Whole minutes until the trigger, so 73 minutes are reported as 1 hour 13 minutes.
            long minutesLeft = (triggerTime - timeInMillis) / 60000;
            int hours = (int) (minutesLeft / 60);
            int minutes = (int) (minutesLeft % 60);
            message = prefix + this.context.getString(R.string.toast_st_after, hours, minutes);
        } else if (songCount > 0) {
            message = prefix + this.context.getString(R.string.toast_st_after_songs, songCount);
        }
        this.listener.onSleepTimerSet(triggerTime, songCount, message);
    }
}
