/*
 * Lets a scrollable view keep a drag inside a scrolling parent: on move it stops the parent chain
 * from intercepting, and on release it calls performClick.
 */
package mr.dzianis.music_player.util;

import android.view.MotionEvent;
import android.view.View;

/** Обработчик касаний: при перемещении запрещает родителю перехватывать жест,
 * при отпускании вызывает performClick, затем передаёт событие самому View.
 * */
class ScrollTouchListener implements View.OnTouchListener {
    final SleepTimerDialog owner;

    ScrollTouchListener(SleepTimerDialog sleepTimerDialog) {
        owner = sleepTimerDialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.performClick();
                break;
            }
        }
        // Every event still reaches the view's own onTouchEvent, and returning true keeps the
        // whole gesture on this view.
        v.onTouchEvent(event);
        return true;
    }
}
