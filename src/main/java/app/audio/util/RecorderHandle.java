package app.audio.util;

/**
 * Interfaccia di riferimento di un registratore audio
 */
public interface RecorderHandle {
    class RecordState extends AudioRecorder implements RecorderHandle {
        /**
         * Read after the superclass constructor has set bufferSize, so it holds the same value.
         */
        public final int bufferSize2 = this.bufferSize;
        /**
         * Volatile, so a write on one thread is visible to reads on another.
         */
        public volatile boolean recording;

        public RecordState(AudioConfig config) {
            super(config);
        }
    }
}
