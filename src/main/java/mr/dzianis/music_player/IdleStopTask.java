package mr.dzianis.music_player;

class IdleStopTask implements Runnable {

    final ServiceMusic service;
    private boolean held;
    IdleStopTask(ServiceMusic serviceMusic) {
        this.service = serviceMusic;
    }

    public void run() {
        // A position or duration of -1 never keeps the service running.
        if (ServiceMusic.isActive()) {
            int position = this.service.getPosition();
            int duration = this.service.getDuration();
            // keep running while close to the end of the track, for one more check only, as a
            // paused track stays there
            if (!held && position > -1 && duration > -1 && duration - position < 21000) {
                held = true;
                this.service.handler.postDelayed(this, 21000);
                return;
            }
        }
        held = false;
        // Clears every pending callback on the service handler, not just this task.
        this.service.handler.removeCallbacksAndMessages(null);
        if (this.service.isStoppable()) {
            this.service.performStop();
        }
    }
}
