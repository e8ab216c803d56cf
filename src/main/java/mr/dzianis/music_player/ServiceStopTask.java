/*
 * Clears the pending-stop flag, then lets the service perform its stop.
 */
package mr.dzianis.music_player;

class ServiceStopTask implements Runnable {
    final ServiceMusic service;

    ServiceStopTask(ServiceMusic service) {
        this.service = service;
    }

    public void run() {
        service.stopPending = false;
        service.performStop();
    }
}
