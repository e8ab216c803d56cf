/*
 * Keeps the SleepTimerDialog pickers linked. When the p_after_m picker wraps between 11 and 0, the
 * change carries one step into minutePicker. In pickerMode 2 with wrapHour off, minutePicker
 * crossing between 11 and 12 also flips hourPicker between 0 and 1, whether it crosses through
 * that carry or through a direct change of the p_after_h picker. owner.pickerMode is read on every
 * change, so a mode switch applies to the next change.
 */
package mr.dzianis.music_player.util;

import android.widget.NumberPicker;

import mr.dzianis.music_player.R;

/** Связывает значения пикеров: при переходе через границу
 * меняет значение соседнего пикера и при необходимости переключает hourPicker между 0 и 1.
 * */
class PickerValueListener implements NumberPicker.OnValueChangeListener {
    final SleepTimerDialog owner;
    final NumberPicker minutePicker;
    final boolean wrapHour;
    final NumberPicker hourPicker;

    PickerValueListener(SleepTimerDialog owner, NumberPicker minutePicker, boolean wrapHour, NumberPicker hourPicker) {
        this.owner = owner;
        this.minutePicker = minutePicker;
        this.wrapHour = wrapHour;
        this.hourPicker = hourPicker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        boolean updateH = false;
        switch (picker.getId()) {
            case R.id.p_after_m: {
                int h = minutePicker.getValue();
                if (owner.pickerMode == 1) {
                    // Mode 1 undoes a step only while the value is above 0, so a backward wrap
                    // never pushes minutePicker below 0.
                    if (oldVal == 11 && newVal == 0) {
                        minutePicker.setValue(h + 1);
                    } else if (oldVal == 0 && newVal == 11 && h > 0) {
                        minutePicker.setValue(h - 1);
                    }
                } else if (owner.pickerMode == 2) {
                    if (oldVal == 11 && newVal == 0) {
                        minutePicker.setValue(h + 1);
                        // setValue does not fire this listener, so the 11-to-12 crossing has to be
                        // detected here. The value is re-read because NumberPicker wraps or clamps
                        // out-of-range values, e.g. h = 11 only counts if minutePicker really
                        // became 12.
                        if (!this.wrapHour && h == 11 && minutePicker.getValue() == 12) {
                            updateH = true;
                        }
                    } else if (oldVal == 0 && newVal == 11) {
                        minutePicker.setValue(h - 1);
                        if (!this.wrapHour && h == 12 && minutePicker.getValue() == 11) {
                            updateH = true;
                        }
                    }
                    if (updateH) {
                        // Any value above 0 becomes 0, and 0 becomes 1.
                        hourPicker.setValue(hourPicker.getValue() > 0 ? 0 : 1);
                        return;
                    }
                    return;
                }
                return;
            }
            case R.id.p_after_h: {
                if (!this.wrapHour && owner.pickerMode == 2
                        && ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11))) {
                    hourPicker.setValue(hourPicker.getValue() > 0 ? 0 : 1);
                    return;
                }
                return;
            }
            default:
        }
    }
}
