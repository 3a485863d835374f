package sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays raw sound resources through one MediaPlayer; playback is queued on handler, which plays it
 * while enabled.
 */
public final class SoundPlayer {

    public boolean enabled;

    public Context context;

    public MediaPlayer mediaPlayer;

    public Handler handler;

    /** Plays rawId after delayMillis; the message id is the delay, so it can be removed by it. */
    public void play(long delayMillis, int rawId) {
        this.handler.sendMessageDelayed(this.handler.obtainMessage((int) delayMillis, rawId, 0), delayMillis);
    }
}
