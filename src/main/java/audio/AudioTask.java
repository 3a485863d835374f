/*
 * Runnable that, when run, asks its stopper to stop the audio source on whichever thread runs it.
 */
package audio;

/** Stops the stopper's audio source. */
public final class AudioTask implements Runnable {
    public final AudioStopper stopper;
    public final int kind;

    public AudioTask(AudioStopper stopper, int kind) {
        this.stopper = stopper;
        this.kind = kind;
    }

    @Override
    public void run() {
        stopper.stopSource();
    }
}
