/*
 * Reacts to the sleep-timer mode spinner. Positions 1 and 2 show the time panel, position 3 shows
 * the songs panel, and position 0 or any other position shows neither. Positions 1 and 2 share one
 * hour picker and one minute picker. On each switch, the current picker values are saved into the
 * dialog fields of the mode being left, dialog.pickerMode is updated, and the pickers are
 * reconfigured and refilled from the fields of the mode being entered.
 */
package mr.dzianis.music_player.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;

class SleepTimerModeListener implements AdapterView.OnItemSelectedListener {
    final SleepTimerDialog dialog;
    final NumberPicker hoursPicker;
    final NumberPicker minutesPicker;
    final boolean is24HourFormat;
    final NumberPicker.Formatter hourFormatter;
    final View afterHoursView;
    final View afterMinutesView;
    final View atTimeView;
    final NumberPicker amPmPicker;
    final View timePanel;
    final View songsPanel;

    SleepTimerModeListener(SleepTimerDialog dialog, NumberPicker hoursPicker, NumberPicker minutesPicker, boolean is24HourFormat, NumberPicker.Formatter hourFormatter, View afterHoursView, View afterMinutesView, View atTimeView, NumberPicker amPmPicker, View timePanel, View songsPanel) {
        this.dialog = dialog;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.is24HourFormat = is24HourFormat;
        this.hourFormatter = hourFormatter;
        this.afterHoursView = afterHoursView;
        this.afterMinutesView = afterMinutesView;
        this.atTimeView = atTimeView;
        this.amPmPicker = amPmPicker;
        this.timePanel = timePanel;
        this.songsPanel = songsPanel;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int timeVisibility = View.GONE;
        int songsVisibility = View.VISIBLE;
        if (position != 0) {
            if (position != 1 && position != 2) {
                if (position != 3) {
                    songsVisibility = View.GONE;
                }
            } else {
                // keep the values of the mode being left
                if (this.dialog.pickerMode == 2) {
                    this.dialog.hourOfDay = this.hoursPicker.getValue();
                    this.dialog.minuteSlot = this.minutesPicker.getValue();
                } else if (this.dialog.pickerMode == 1) {
                    this.dialog.afterHours = this.hoursPicker.getValue();
                    this.dialog.afterMinutes = this.minutesPicker.getValue();
                }
                // pickerMode changes only here. After a visit to position 0 or 3, the next switch
                // into a time mode still saves into the fields of the last time mode.
                this.dialog.pickerMode = position;
                NumberPicker.Formatter formatter = null;
                int hours = this.dialog.hourOfDay;
                int minutes = this.dialog.minuteSlot;
                int maxHours = 12;
                int afterVisibility;
                int atVisibility;
                // Position 1 shows a duration, with the after-labels visible and values from
                // afterHours and afterMinutes. Position 2 shows a clock time from hourOfDay and
                // minuteSlot.
                if (position == 1) {
                    hours = this.dialog.afterHours;
                    minutes = this.dialog.afterMinutes;
                    afterVisibility = View.VISIBLE;
                    atVisibility = View.GONE;
                } else {
                    afterVisibility = View.GONE;
                    atVisibility = View.VISIBLE;
                }
                if (position == 2 && this.is24HourFormat) {
                    formatter = this.hourFormatter;
                }
                int minHours;
                // Hours run from 1 to 12, with the AM/PM picker, for a 12-hour clock time. They
                // run from 0 to 23 for durations and for a 24-hour clock time, where hourFormatter
                // is also applied.
                if (position != 1 && !this.is24HourFormat) {
                    minHours = 1;
                } else {
                    maxHours = 23;
                    minHours = 0;
                }
                // The formatter and bounds are set before the values, so the stored hour is
                // applied against the new mode's range. For example, 20 stored after-hours would
                // not fit the 1 to 12 range left over from the clock mode.
                this.hoursPicker.setFormatter(formatter);
                this.hoursPicker.setMinValue(minHours);
                this.hoursPicker.setMaxValue(maxHours);
                this.minutesPicker.setValue(minutes);
                this.hoursPicker.setValue(hours);
                this.afterHoursView.setVisibility(afterVisibility);
                this.afterMinutesView.setVisibility(afterVisibility);
                this.atTimeView.setVisibility(atVisibility);
                this.amPmPicker.setVisibility(position != 1 && !this.is24HourFormat ? View.VISIBLE : View.GONE);
                timeVisibility = View.VISIBLE;
                songsVisibility = View.GONE;
            }
        } else {
            songsVisibility = View.GONE;
        }
        this.timePanel.setVisibility(timeVisibility);
        this.songsPanel.setVisibility(songsVisibility);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
