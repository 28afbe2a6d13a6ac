/*
 * Stand-in for a sound device (see NullMixerProvider): a mixer of silent output lines and clips.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Hands out a fresh silent line or clip for each getLine call.
 */
public class NullMixer extends NoControls implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Null audio", "stand-in", "discards all sound", "1") {
    };
    private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class,
            new AudioFormat[] { new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystemNotSpecified.VALUE,
                    AudioSystemNotSpecified.VALUE, AudioSystemNotSpecified.VALUE, AudioSystemNotSpecified.VALUE,
                    AudioSystemNotSpecified.VALUE, false) }, AudioSystemNotSpecified.VALUE, AudioSystemNotSpecified.VALUE);
    private static final Line.Info CLIP = new DataLine.Info(Clip.class, ((DataLine.Info) LINE).getFormats(),
            AudioSystemNotSpecified.VALUE, AudioSystemNotSpecified.VALUE);

    /** AudioSystem.NOT_SPECIFIED, without loading AudioSystem while it looks for mixers. */
    static final class AudioSystemNotSpecified {
        static final int VALUE = -1;
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { LINE, CLIP };
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? new Line.Info[] { info.getLineClass() == Clip.class ? CLIP : LINE } : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass() == SourceDataLine.class || info.getLineClass() == Clip.class;
    }

    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("only output lines and clips: " + info);
        }
        return info.getLineClass() == Clip.class ? new NullClip(CLIP) : new NullLine(LINE);
    }

    public int getMaxLines(Line.Info info) {
        return AudioSystemNotSpecified.VALUE;
    }

    /**
     * Empty even while its lines are open, unlike Mixer, which lists the open source lines.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines) {
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * Always true, even before open or after close, unlike a real mixer.
     */
    public boolean isOpen() {
        return true;
    }
}
