/*
 * Stand-in for the phone's sound device: a Player that moves through the MMAPI states and, once
 * started, runs for its media's length (read from the WAV or MIDI data with javax.sound) and then
 * stops, unless it loops. Nothing is sounded.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class SilentPlayer implements Player, VolumeControl {
    private final byte[] media;
    private final String type;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private long length;      // ms
    private long position;    // ms played before the current start
    private long startedAt;

    SilentPlayer(byte[] media, String type) {
        this.media = media;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        try {
            if (type.indexOf("midi") >= 0) {
                length = MidiSystem.getSequence(new ByteArrayInputStream(media)).getMicrosecondLength() / 1000;
            } else {
                AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(media));
                length = (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * On a closed player this sets STARTED, where MMAPI throws IllegalStateException.
     */
    public synchronized void start() throws MediaException {
        prefetch();
        if (getState() != STARTED) {
            startedAt = System.currentTimeMillis();
            state = STARTED;
        }
    }

    public synchronized void stop() {
        if (getState() == STARTED) {
            position = played();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        state = CLOSED;
    }

    /** A player that has played its loops through stops at the end and rewinds. */
    public synchronized int getState() {
        if (state == STARTED && loopCount > 0 && played() >= length * loopCount) {
            position = 0;
            state = PREFETCHED;
        }
        return state;
    }

    /**
     * Accepts a count of 0 and a closed player, where MMAPI throws IllegalArgumentException and
     * IllegalStateException for them.
     */
    public synchronized void setLoopCount(int count) {
        if (getState() == STARTED) {
            throw new IllegalStateException("started");
        }
        loopCount = count;
    }

    public synchronized long setMediaTime(long now) {
        position = Math.max(0, Math.min(now / 1000, length));
        startedAt = System.currentTimeMillis();
        return position * 1000;
    }

    /**
     * Gives null before realize or after close, where MMAPI throws IllegalStateException, and
     * knows only the short name, not javax.microedition.media.control.VolumeControl.
     */
    public synchronized Control getControl(String controlType) {
        return "VolumeControl".equals(controlType) && state != UNREALIZED && state != CLOSED ? this : null;
    }

    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }

    private long played() {
        return position + (state == STARTED ? System.currentTimeMillis() - startedAt : 0);
    }
}
