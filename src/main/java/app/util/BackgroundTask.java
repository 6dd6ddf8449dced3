package app.util;

/**
 * Task without work, passed as an extra argument to {@link AesCrypto}'s constructor.
 */
public class BackgroundTask implements Runnable {

    @Override
    public void run() {
    }

}
