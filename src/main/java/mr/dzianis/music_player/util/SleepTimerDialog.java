/*
 * Builds and shows the sleep timer dialog. A spinner chooses the mode and number pickers set
 * hours, five-minute slots, AM/PM or an amount. show first fills the pickers from the current
 * amount and end time, then wires listeners that read and write this object's fields. Apply goes
 * through SleepTimerClickListener, which also receives the SleepTimerListener to report to.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.Calendar;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

public class SleepTimerDialog {

    /**
     * pickerMode is reset to 0 on each show. hourOfDay and minuteSlot hold the suggested clock
     * time, with minuteSlot equal to the minute divided by 5 (0–11). afterHours and afterMinutes
     * hold the remaining time, also counted in five-minute slots.
     */
    int pickerMode = 0;
    int hourOfDay;
    int minuteSlot;
    int afterHours;
    int afterMinutes;

    /**
     * Sets NumberPicker spinner divider color.
     * @param picker The picker
     * @param color Color value (or Color.TRANSPARENT)
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        // Writes the picker's private divider field by reflection. Any failure, such as the field
        // being absent on a platform version, is swallowed and the picker keeps its own divider.
        try {
            Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            dividerField.setAccessible(true);
            ColorDrawable colorDrawable = new ColorDrawable(color);
            dividerField.set(picker, colorDrawable);
        } catch (Throwable ignored) {}
    }

    public void show(final Context context, final int amount, final long end, final SleepTimerListener listener) {
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.d_sleep_timer, null);
        DialogBuilder builder = Dialogs.create(context)
                .setCustomView(view);
        pickerMode = 0;
        final View layAmount, layAfter;
        layAfter = view.findViewById(R.id.lay_after);
        layAmount = view.findViewById(R.id.lay_amount);
        NumberPicker pAfterH = (NumberPicker) view.findViewById(R.id.p_after_h);
        NumberPicker pAfterM = (NumberPicker) view.findViewById(R.id.p_after_m);
        NumberPicker pAfterDD = (NumberPicker) view.findViewById(R.id.p_after_ampm);
        NumberPicker pAmount = (NumberPicker) view.findViewById(R.id.p_amount);
        final View labelH = view.findViewById(R.id.st_label_h);
        final View labelM = view.findViewById(R.id.st_label_m);
        final View labelDD = view.findViewById(R.id.st_label_dd);

        setDividerColor(pAfterH, Color.TRANSPARENT);
        setDividerColor(pAfterM, Color.TRANSPARENT);
        setDividerColor(pAfterDD, Color.TRANSPARENT);
        setDividerColor(pAmount, Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ScrollTouchListener listener1 = new ScrollTouchListener(this);
            pAfterH.setOnTouchListener(listener1);
            pAfterM.setOnTouchListener(listener1);
            pAfterDD.setOnTouchListener(listener1);
            pAmount.setOnTouchListener(listener1);
        }
        final TwoDigitFormatter mFormat = new TwoDigitFormatter(this);
        // Picker value v is shown as 5·v minutes, so index 11 means 55.
        pAfterM.setMinValue(0);
        pAfterM.setMaxValue(11);
        pAfterM.setDisplayedValues(new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
        final boolean is24Hour = DateFormat.is24HourFormat(context);
        // The AM/PM picker gets values only in 12-hour format, and only then does the hour picker
        // get the listener.
        if (!is24Hour) {
            pAfterDD.setDisplayedValues(new String[]{"AM", "PM"});
            pAfterDD.setMinValue(0);
            pAfterDD.setMaxValue(1);
        }
        PickerValueListener timeHourChangeListener = new PickerValueListener(this, pAfterH, is24Hour, pAfterDD);
        pAfterM.setOnValueChangedListener(timeHourChangeListener);
        if (!is24Hour) {
            pAfterH.setOnValueChangedListener(timeHourChangeListener);
        }

        // Amount range is 1–200; when no amount is set the picker starts at 11.
        pAmount.setMinValue(1);
        pAmount.setMaxValue(200);

        CharSequence[] modes = context.getResources().getTextArray(R.array.actions_sleep);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, modes);
        adapter.setDropDownViewResource(R.layout.item_single_choice_start);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SleepTimerModeListener(this, pAfterH, pAfterM, is24Hour, mFormat, labelH, labelM, labelDD, pAfterDD, layAfter, layAmount));

        // The default remaining time is 0 hours and slot 6, which is 30 minutes.
        afterHours = 0;
        afterMinutes = 6;
        Calendar cal = Calendar.getInstance();
        boolean remainder = false;
        long currentMillis = cal.getTimeInMillis();
        {
            int sleepMode = -1;
            // An amount above zero selects spinner item 3. A future end time then overrides it
            // with item 2, so when both are set the end time wins.
            if (amount > 0) {
                sleepMode = 3;
                layAmount.setVisibility(View.VISIBLE);
                pAmount.setValue(amount);
            } else {
                pAmount.setValue(11);
            }

            if (end - currentMillis > 0) {
                layAfter.setVisibility(View.VISIBLE);
                sleepMode = 2;
                cal.setTimeInMillis(end);
                // Minutes are truncated. Example: an end 97 minutes ahead gives afterHours 1, and
                // 37 % 60 / 5 gives afterMinutes 7, which is 35 minutes.
                long minutes = (end - currentMillis) / 1000 / 60;
                afterHours = (int) (minutes / 60);
                afterMinutes = (int) ((minutes % 60) / 5);
                remainder = true;
            }
            // Without an end time the suggestion is now plus 30 minutes. In both cases the minute
            // is rounded up to a multiple of 5, so 14:52 becomes 14:55 and 14:58 carries to 15:00.
            if (!remainder) {
                cal.add(Calendar.MINUTE, 30);
            }
            int minutesRem = cal.get(Calendar.MINUTE) % 5;
            if (minutesRem > 0) {
                cal.add(Calendar.MINUTE, 5 - minutesRem);
            }
            if (is24Hour) {
                hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            } else {
                // In 12-hour format the hour is 0–11, and the half of the day goes to the AM/PM
                // picker.
                hourOfDay = cal.get(Calendar.HOUR);
                int ampm = cal.get(Calendar.AM_PM);
                pAfterDD.setValue(ampm);
            }
            minuteSlot = cal.get(Calendar.MINUTE) / 5;

            // With sleepMode -1 the spinner keeps its default selection.
            if (sleepMode > -1) {
                spinner.setSelection(sleepMode);
            }
        }
        // Apply hands every picker and the listener to the click listener; the neutral button only
        // closes the dialog.
        builder.setPositiveButton(R.string.dlg_apply, new SleepTimerClickListener(this, spinner, pAfterH, pAfterM, is24Hour, pAfterDD, pAmount, context, listener))
                .setNeutralButton(R.string.dlg_close).show();
    }

    public interface SleepTimerListener {
        void onSleepTimerSet(long sleepEnd, int sleepAmount, String amountInfo);
    }

}
