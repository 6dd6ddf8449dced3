/*
 * Divides each Float frame by 100, snaps it to one of four steps (0, 0.2, 0.6, 1.0) and writes it
 * into slot 0 of both output arrays.
 */
package app.audio.util;

import app.audio.visualizer.FrameHandler;

public class ThresholdSmoother extends FrameHandler {
    @Override
    public void onDataReceived(Object frame, int channelIndex, float[] output, float[] previousOutput) {
        // Quantize the normalized level into fixed steps

        Float sample = (Float) frame / 100.0f;

        // For example a frame of 65 becomes 0.65 and falls in the third band, giving 0.6; exactly
        // 50 gives 0.
        if(sample.floatValue()<= 0.5)
            sample = 0.0f;
        else if(sample.floatValue() > 0.5 && sample.floatValue() <= 0.6)
            sample = 0.2f;
        else if(sample.floatValue() > 0.6 && sample.floatValue() <= 0.7)
            sample = 0.6f;
        else if(sample.floatValue() > 0.7)
            sample = 1.0f;

        // An empty output array throws here and is only printed, not propagated.
        try {
            output[0] = sample.floatValue();
            previousOutput[0] = sample.floatValue();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void refresh(){
        try {
            update();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
