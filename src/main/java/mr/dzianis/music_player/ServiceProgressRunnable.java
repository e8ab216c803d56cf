/*
 * Saves the service state once, and first removes any other queued copy of itself from the
 * progress handler.
 */
package mr.dzianis.music_player;

class ServiceProgressRunnable implements Runnable {
    final ServiceMusic service;

    ServiceProgressRunnable(ServiceMusic service) {
        this.service = service;
    }

    public void run() {
        service.progressHandler.removeCallbacks(this);
        service.saveState(true, false);
    }
}
