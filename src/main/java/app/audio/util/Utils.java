package app.audio.util;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;

import app.model.types.media.AudioSource;
import app.model.types.media.ChannelMode;
import app.model.types.media.SampleRate;

import java.util.Random;

/**
 * Classe contenente varie funzioni helper
 */
public class Utils {
    /**
     * Funzione che converte dagli enum Appstatus in un gestore di registrazione
     *
     * @param audioSource Valore dell'enum di sorgente audio
     * @param channelMode Valore dell'enum di modalità di registrazione
     * @param sampleRate  Valore dell'enum di frequenza di campionamento
     * @return Registratore costruito in base alle specifiche
     */
    public static RecorderHandle createRecorder(AudioSource audioSource, ChannelMode channelMode, SampleRate sampleRate) {
        // Ordinal 1 selects CAMCORDER and every other ordinal selects MIC. Reordering the
        // AudioSource enum changes the mapping.
        int audio = audioSource.ordinal() != 1 ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER;
        // Ordinal 1 selects mono and every other ordinal selects stereo.
        int channel = channelMode.ordinal() != 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

        // SampleRate constant names must be "HZ_" followed by digits, e.g. HZ_44100 gives 44100.
        // Any other name throws NumberFormatException.
        Integer rate = Integer.parseInt(sampleRate.name().replace("HZ_", ""));
        return new RecorderHandle.RecordState(
                new AudioConfig.AudioConfigValues(audio, AudioFormat.ENCODING_PCM_16BIT, channel, rate)
                );
    }

    /**
     * Funzione per la formattazione dei secondi in stringa digitale
     *
     * @param seconds Numero di secondi trascorsi
     * @return Stringa nel formato hh:mm:ss
     */
    public static String formatTime(int seconds) {
        // E.g. 3725 gives "01:02:05". Hours do not wrap, so 360000 gives "100:00:00".
        return twoDigit(seconds / 3600) + ":" + twoDigit(seconds / 60 % 60) + ":" +
                twoDigit(seconds % 60);
    }

    /**
     * Funzione per l'oscuramento del colore
     *
     * @param color Colore di partenza
     * @return Colore oscurato (componenti x0.8)
     */
    public static int darken(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Alpha is kept and each colour channel is scaled by 0.8 and truncated, e.g. 200 becomes
        // 160.
        return Color.argb(
                a,
                Math.max((int) (r * 0.8f), 0),
                Math.max((int) (g * 0.8f), 0),
                Math.max((int) (b * 0.8f), 0));
    }


    /**
     * Funzione per la trasformazione in una stringa digitale
     *
     * @param number Intero formato da 0 a 99
     * @return "0x" se il numero ha una sola cifra, altrimenti il numero stesso
     */
    public static String twoDigit(int number) {
        // Only 0 to 9 are padded. Negative numbers are returned as is, e.g. -5 gives "-5".
        return number >= 0 && number <= 9 ? "0" + number : number + "";
    }


    /**
     * Limita il valore fra min e max
     */
    public static float clamp(float value, float min, float max) {
        // When min is greater than max, the result is always min.
        return Math.max(Math.min(value, max), min);
    }


    /**
     * Limita il valore intero fra min e max
     */
    public static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Order is red, green, blue, alpha, each in 0 to 1. Alpha comes last here, unlike in the ARGB
     * int.
     */
    public static float[] toFloatArray(int color) {
        return new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                Color.alpha(color) / 255f};
    }

    public static float toDecibels(float rawValue) {
        // Zero returns 0 instead of negative infinity, and negative input yields NaN. E.g. 1.0
        // gives 0 dB and 0.1 gives -20 dB.
        if (rawValue == 0f) {
            return 0f;
        }
        return (float) (20.0 * Math.log10(rawValue));
    }

    /**
     * Get coordinate of a point on a bezier curve
     */
    public static float quadraticBezier(float t, float s, float c, float e) {
        // s is the start, c the control point and e the end. t = 0 gives s, t = 1 gives e.
        return (float) (Math.pow(1f - t, 2) * s + c * 2 * t * (1f - t) + e * t * t);
    }

    /**
     * Add a random jitter on a value
     */
    public static float randomJitter(float value, Random random) {
        final float JITTER_MAGNITUDE = 0.3f;
        // percent is 70 to 130, so the factor is 0.7 to 1.3, within the clamp.
        int percent = random.nextInt(61) + 70;
        float jitter = clamp(percent / 100f, 1 - JITTER_MAGNITUDE, 1 + JITTER_MAGNITUDE);
        return value * jitter;
    }

    /**
     * Check if all passed bytes are zero
     */
    public static boolean isAllZero(byte[] bytes) {
        // An empty array returns true.
        for (byte b : bytes) {
            if (0 != b) {
                return false;
            }
        }
        return true;
    }


    /**
     * Funzione per la normalizzazione dei valori fra due estremi
     * (il valore in ingresso è compreso fra -1 e 1)
     */
    public static float normalize(float value, float minRange, float maxRange) {
        // Maps -1 to minRange, 0 to the midpoint and 1 to maxRange. Values outside -1 to 1 are not
        // clamped.
        return minRange + (maxRange - minRange) * ((value - -1f) / (1f - -1f));
    }

    /**
     * Funzione per l'interpolazione lineare
     */
    public static float interpolate(float start, float end, float fraction) {
        // fraction 0 gives start and 1 gives end. Other fractions extrapolate without clamping.
        return (1f - fraction) * start + end * fraction;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes Utils. That
     * thread must have a Looper, or class initialization throws.
     */
    public static final Handler mainHandler = new Handler();
}
