/*
 * Stand-in for a sound device (see NullMixerProvider): a clip that keeps the sound it is given and
 * plays it silently, taking as long as playing it would; at its end, or on stop, it stops and
 * tells its listeners.
 */
package nullaudio;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class NullClip extends NullLine implements Clip {
    private final Vector listeners = new Vector();
    private long length;
    private int loops;
    private long startedAt;
    private Thread playing;

    NullClip(Line.Info info) {
        super(info);
    }

    public void open(AudioInputStream stream) throws IOException {
        byte[] data = stream.readAllBytes();
        open(stream.getFormat(), data, 0, data.length);
    }

    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        open(format, bufferSize);
        length = bufferSize / format.getFrameSize();
        frames = 0;
    }

    public int getFrameLength() {
        return (int) length;
    }

    public long getMicrosecondLength() {
        return (long) (length * 1000000L / format.getFrameRate());
    }

    public void setFramePosition(int frame) {
        frames = Math.min(frame, length);
    }

    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * format.getFrameRate() / 1000000L));
    }

    /**
     * Loop points are ignored, so loop always repeats the whole clip, unlike Clip, where they
     * bound the repeated range.
     */
    public void setLoopPoints(int start, int end) {
    }

    /** Plays from the position to the end, then count times more (LOOP_CONTINUOUSLY: until stopped). */
    public void loop(int count) {
        loops = count;
        start();
    }

    public synchronized void start() {
        if (running || !isOpen()) {
            return;
        }
        super.start();
        startedAt = System.currentTimeMillis();
        // Nothing is output; only the play time is waited out. For example, 44100 frames at 44100
        // Hz from frame 0 with loop(2) give 1000 * (44100 + 2 * 44100) / 44100 = 3000 ms.
        final long millis = loops == LOOP_CONTINUOUSLY ? Long.MAX_VALUE
                : (long) (1000L * (length - frames + loops * length) / format.getFrameRate());
        playing = new Thread() {
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (NullClip.this) {
                    if (playing != this) {
                        return;
                    }
                    frames = length;
                    loops = 0;
                    playing = null;
                    NullClip.super.stop();
                }
                tellStopped();
            }
        };
        playing.start();
    }

    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            frames = getLongFramePosition();
            playing.interrupt();
            playing = null;
            super.stop();
        }
        tellStopped();
    }

    /** The position; while playing, from the time played. */
    public synchronized long getLongFramePosition() {
        if (!running || length == 0) {
            return frames;
        }
        long played = frames + (long) ((System.currentTimeMillis() - startedAt) * format.getFrameRate() / 1000);
        return played < length ? played : loops == 0 ? length : played % length;
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
    }

    public void close() {
        stop();
        super.close();
    }

    /**
     * Only STOP events are sent here, unlike javax.sound lines, which also send START on start and
     * OPEN and CLOSE.
     */
    private void tellStopped() {
        LineEvent event = new LineEvent(this, LineEvent.Type.STOP, frames);
        for (int i = 0; i < listeners.size(); i++) {
            ((LineListener) listeners.elementAt(i)).update(event);
        }
    }

    public void addLineListener(LineListener listener) {
        listeners.addElement(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.removeElement(listener);
    }
}
