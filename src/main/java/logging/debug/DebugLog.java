package logging.debug;

import timber.log.Timber;

/**
 * Debug messages of the scanner code, written to the log.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void print(String message) {
        Timber.d(message);
    }
}
