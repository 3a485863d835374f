/*
 * Handler on the given looper that plays the raw resource named by a message's arg1 on the
 * player's shared MediaPlayer.
 */
package handlers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.liveness.detect.TelemetryReporter;

import sound.SoundPlayer;

/**
 * Plays the raw resource a message carries in arg1 on the player's MediaPlayer, unless the player
 * was disabled meanwhile.
 */
public final class SoundHandler extends Handler {

    public final SoundPlayer player;

    public SoundHandler(SoundPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        // Checked when the message is handled, not when it was sent, so a sound queued before
        // disabling is dropped.
        if (!this.player.enabled) {
            return;
        }
        MediaPlayer mediaPlayer = this.player.mediaPlayer;
        try (AssetFileDescriptor fd = this.player.context.getResources().openRawResourceFd(message.arg1)) {
            // reset returns the player to idle so a new data source can follow an earlier sound.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Failures such as a missing resource are reported as warnings and not rethrown.
            TelemetryReporter.getInstance().warning(e);
        }
    }
}
