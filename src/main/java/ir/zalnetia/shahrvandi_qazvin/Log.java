/*
 * Wraps android.util.Log so that every message passes through one gate. Each method forwards the
 * tag, the text and, where given, the exception to the matching android.util.Log call. It does so
 * only when AppCons.LOG_EN or the package-private LOG flag is true. With both flags false, as
 * here, every call does nothing, although callers still build their argument strings.
 */
package ir.zalnetia.shahrvandi_qazvin;

import java.io.IOException;

/**
 * An Android specific helper for disabling or enabling the logging of messages.
 * These methods mimic those of {@link android.util.Log}, they're drop-ins for all intents and purposes.
 * Logging happens only when {@link AppCons#LOG_EN} or LOG is set.
 */
public class Log {

    /** Set to false to disable logging. */
    static final boolean LOG = false;

    /**
     * Send an {@link android.util.Log#INFO INFO} log message.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void i(String tag, String text) {
        // Both flags are compile-time constants, so when both are false the condition is constant
        // and the compiler may leave out the logging call entirely; the other methods follow the
        // same rule.
        if (AppCons.LOG_EN||LOG) android.util.Log.i(tag, text);
    }

    /**
     * Send an {@link android.util.Log#ERROR ERROR} log message.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void e(String tag, String text) {
        if (AppCons.LOG_EN||LOG) android.util.Log.e(tag, text);
    }

    /**
     * Send an {@link android.util.Log#ERROR ERROR} log message, with a throwable.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void e(String tag, String text, IOException e) {
        // Only an IOException is accepted here; any other Throwable must be logged another way.
        if (AppCons.LOG_EN||LOG) android.util.Log.e(tag, text, e);
    }

    /**
     * Send a {@link android.util.Log#DEBUG DEBUG} log message.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void d(String tag, String text) {
        if (AppCons.LOG_EN||LOG) android.util.Log.d(tag, text);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE VERBOSE} log message.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void v(String tag, String text) {
        // Verbose output follows the same gate as the other levels; no level is treated
        // differently.
        if (AppCons.LOG_EN||LOG) android.util.Log.v(tag, text);
    }

    /**
     * Send a {@link android.util.Log#WARN WARN} log message.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void w(String tag, String text) {
        if (AppCons.LOG_EN||LOG) android.util.Log.w(tag, text);
    }

    /**
     * Send a {@link android.util.Log#WARN WARN} log message, with a throwable.
     * @param tag TAG to identify the log message.
     * @param text user defined message
     */
    public static void w(String tag, String text, IOException e) {
        // The same gate applies; the exception's stack trace is written only when a flag is on.
        if (AppCons.LOG_EN||LOG) android.util.Log.w(tag, text, e);
    }

}
