/*
 * Stand-in for a sound device (see NullMixerProvider): an output line that discards what it is
 * given, taking as long as playing it would.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/**
 * Counts written frames and sleeps for their playing time, sounding nothing.
 */
public class NullLine extends NoControls implements SourceDataLine {
    private final Line.Info info;
    AudioFormat format;
    private int bufferSize;
    private boolean open;
    boolean running;
    long frames;

    NullLine(Line.Info info) {
        this.info = info;
    }

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize() / 2;
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, -1);
    }

    public void open() {
        open(new AudioFormat(44100, 16, 2, true, false));
    }

    /** Takes the bytes after the time they would play for. */
    public int write(byte[] b, int off, int len) {
        // A length that is not whole frames is accepted here, unlike SourceDataLine, which throws
        // IllegalArgumentException.
        int count = len / format.getFrameSize();
        frames += count;
        try {
            Thread.sleep((long) (1000L * count / format.getFrameRate()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return len;
    }

    public void drain() {
    }

    public void flush() {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) frames;
    }

    public long getLongFramePosition() {
        return frames;
    }

    public long getMicrosecondPosition() {
        return (long) (frames * 1000000L / format.getFrameRate());
    }

    public float getLevel() {
        return 0;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public void close() {
        open = false;
        running = false;
    }

    public boolean isOpen() {
        return open;
    }
}
