package com.almetor.even.monzino.activities.media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.almetor.even.monzino.R;

import app.activity.recording.RecordingTimerTask;
import app.audio.util.RecorderHandle;
import app.audio.util.Utils;
import app.model.types.media.AudioSource;
import app.model.types.media.ChannelMode;
import app.model.types.media.SampleRate;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;

/**
 * Records from the microphone into the WAV file (PCM 16 bit) given as "filePath".
 * Done returns RESULT_OK with the file complete; cancel or back returns RESULT_CANCELED and
 * deletes the file.
 */
public class AudioRecorderActivity extends Activity {

    // Recorder built from the "source", "channel" and "sampleRate" extras
    private RecorderHandle.RecordState mRecorder;

    // Target file: a 44-byte WAV header followed by the samples
    private RandomAccessFile mFile;

    private String mFilePath;

    // Thread copying the samples from the recorder to the file
    private Thread mThread;

    // Timer of the elapsed time, only running while recording
    private Timer mTimer;

    private int mSeconds;

    private TextView tvTimer;

    private Button btnRecord;

    /**
     * Called by RecordingTimerTask on the timer thread once a second while recording.
     */
    public static void onTimerTick(AudioRecorderActivity activity) {
        activity.runOnUiThread(() -> activity.tvTimer.setText(Utils.formatTime(++activity.mSeconds)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilePath = getIntent().getStringExtra("filePath");
        mRecorder = (RecorderHandle.RecordState) Utils.createRecorder(
                (AudioSource) getIntent().getSerializableExtra("source"),
                (ChannelMode) getIntent().getSerializableExtra("channel"),
                (SampleRate) getIntent().getSerializableExtra("sampleRate"));
        if (getIntent().getBooleanExtra("keepDisplayOn", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_audio_recorder);
        findViewById(R.id.ll_recorder).setBackgroundColor(getIntent().getIntExtra("color", Color.BLACK));
        tvTimer = findViewById(R.id.tv_timer);
        tvTimer.setText(Utils.formatTime(0));
        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(v -> {
            if (mRecorder.recording) {
                pause();
            } else {
                record();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            stop();
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());

        try {
            // The file starts as a header with no samples, so it is a valid WAV after every pause
            mFile = new RandomAccessFile(mFilePath, "rw");
            mFile.setLength(44);
            writeWavHeader();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (getIntent().getBooleanExtra("autoStart", false)) {
            record();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        stop();
        mRecorder.recorder.release();
        super.onDestroy();
    }

    private void record() {
        mRecorder.recording = true;
        mRecorder.recorder.startRecording();
        mThread = new Thread(() -> {
            byte[] buffer = new byte[mRecorder.bufferSize];
            try {
                while (mRecorder.recording) {
                    int read = mRecorder.recorder.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        mFile.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        mThread.start();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new RecordingTimerTask(this), 1000, 1000);
        btnRecord.setText(R.string.pause);
    }

    /**
     * Waits for the thread to write its last samples, then updates the header sizes.
     */
    private void pause() {
        mTimer.cancel();
        mRecorder.recording = false;
        try {
            mThread.join();
            mRecorder.recorder.stop();
            writeWavHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnRecord.setText(R.string.record);
    }

    private void stop() {
        if (mRecorder.recording) {
            pause();
        }
        try {
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cancel() {
        stop();
        new File(mFilePath).delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Writes the RIFF/WAVE header for the samples in the file, then moves back to its end.
     */
    private void writeWavHeader() throws IOException {
        int channels = mRecorder.recorder.getChannelCount();
        int rate = mRecorder.recorder.getSampleRate();
        int dataSize = (int) mFile.length() - 44;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        mFile.seek(0);
        mFile.write(header.array());
        mFile.seek(mFile.length());
    }
}
