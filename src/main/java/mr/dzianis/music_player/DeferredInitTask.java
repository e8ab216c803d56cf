/*
 * Creates the service's player if there is none yet and, when ServiceMusic reports itself active,
 * restores playback. Once a player exists, running again does nothing.
 */
package mr.dzianis.music_player;

class DeferredInitTask implements Runnable {
    final ServiceMusic service;

    DeferredInitTask(ServiceMusic service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service.player == null) {
            this.service.createPlayer();
            if (ServiceMusic.isActive()) {
                this.service.restorePlayback();
            }
        }
    }
}
