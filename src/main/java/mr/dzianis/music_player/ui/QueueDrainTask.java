/*
 * Works through the shared static queue until it is empty; each job is peeked, copied into
 * duration, processed and only then removed, so it stays queued while it runs.
 */
package mr.dzianis.music_player.ui;

class QueueDrainTask implements Runnable {
    final WaveformGenerator owner;

    QueueDrainTask(WaveformGenerator waveformGenerator) {
        this.owner = waveformGenerator;
    }

    public void run() {
        while (!WaveformGenerator.queue.isEmpty()) {
            WaveformGenerator.WaveformJob job = WaveformGenerator.queue.peek();
            this.owner.duration = job.timestamp;
            this.owner.processFile(job.songId, job.path);
            WaveformGenerator.queue.remove(job);
        }
    }
}
