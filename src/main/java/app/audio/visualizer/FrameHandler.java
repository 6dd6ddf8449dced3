package app.audio.visualizer;

/**
 * Base of the handlers that turn a captured frame into the values drawn by a visualizer.
 */
public abstract class FrameHandler {
    /**
     * Receives one frame of the given channel and writes the values to draw into output, keeping
     * them in previousOutput for the next frame.
     */
    public abstract void onDataReceived(Object frame, int channelIndex, float[] output, float[] previousOutput);

    /**
     * Hook run when the handler is refreshed; does nothing here.
     */
    protected void update() {
    }
}
