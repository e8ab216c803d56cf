package mr.dzianis.music_player.ui.slidinguppanel;

/**
 * Sets the host's state back to 0 when run.
 */
class DeferredPanelRunnable implements Runnable {
    /**
     * Fixed at construction, so every run targets this same host.
     */
    final PanelHost host;

    DeferredPanelRunnable(PanelHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.setState(0);
    }
}
