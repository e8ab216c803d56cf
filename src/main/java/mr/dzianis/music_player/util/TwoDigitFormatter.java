package mr.dzianis.music_player.util;

import android.widget.NumberPicker;

/** Форматирует значение NumberPicker двумя цифрами (с ведущим нулём). */
class TwoDigitFormatter implements NumberPicker.Formatter {
    final SleepTimerDialog owner;

    TwoDigitFormatter(SleepTimerDialog sleepTimerDialog) {
        owner = sleepTimerDialog;
    }

    @Override
    public String format(int i) {
        // For example, 5 is shown as "05" and 12 as "12".
        return (i < 10 ? "0" : "") + i;
    }
}
