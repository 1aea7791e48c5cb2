/*
 * Stand-in for a sound card, for machines that have none (CI, Xvfb): a Java Sound mixer whose
 * lines take the audio and drop it, in real time. MicroEmulator plays MMAPI's MIDI through Java
 * Sound's software synthesizer, which needs such a line; with it the game's music really plays,
 * only unheard. On the test class path only; a machine with a sound card does not need it.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Null audio", "stubs", "Drops what it is given", "1") {
    };
    static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, FORMAT);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    /**
     * Any info gives a new mixer here, whereas the MixerProvider contract throws
     * IllegalArgumentException for an info the provider does not supply.
     */
    public Mixer getMixer(Mixer.Info info) {
        return new NullMixer();
    }

    static class NullMixer extends NullLine implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) {
            return new NullSourceLine();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem_NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    static final int AudioSystem_NOT_SPECIFIED = -1;

    static class NullLine implements Line {
        boolean open;

        public Line.Info getLineInfo() {
            return LINE;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events reach them as they would
         * from a real line.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    // takes the bytes at the pace a sound card would play them
    static class NullSourceLine extends NullLine implements SourceDataLine {
        private AudioFormat format = FORMAT;
        private int bufferSize = 4096;
        private long frames;
        private boolean running;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            if (bufferSize > 0) {
                this.bufferSize = bufferSize;
            }
            open();
        }

        public void open(AudioFormat format) {
            open(format, bufferSize);
        }

        public int write(byte[] b, int off, int len) {
            // A length that is not a whole number of frames is cut down to whole frames, where a
            // real SourceDataLine throws IllegalArgumentException; the sleep paces writes like
            // playback, so 17640 bytes at 4 bytes a frame and 44100 frames a second take 100 ms.
            int n = len - len % format.getFrameSize();
            frames += n / format.getFrameSize();
            try {
                Thread.sleep((long) (1000L * n / format.getFrameSize() / format.getFrameRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return n;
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
            return AudioSystem_NOT_SPECIFIED;
        }
    }
}
