/*
 * Stand-in for a sound device, for machines that have none. Java Sound finds it through
 * META-INF/services; it offers one mixer whose output lines and clips take any PCM audio and discard
 * it at the pace it would play, so that MIDI and sampled audio play (silently) with their events.
 */
package nullaudio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class NullMixerProvider extends MixerProvider {

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { NullMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != NullMixer.INFO) {
            throw new IllegalArgumentException("unknown mixer " + info);
        }
        return new NullMixer();
    }
}
