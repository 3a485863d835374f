package recording;

import audio.AudioSource;

/** Callback of an audio source; it is handed the source it reports on. */
public class AudioCallback {
    public AudioSource source;
}
