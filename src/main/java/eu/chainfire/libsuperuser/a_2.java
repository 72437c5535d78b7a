package eu.chainfire.libsuperuser;

import android.os.Looper;

/**
 * Debug and logging settings
 */
@SuppressWarnings({ "JavaDoc", "unused" })
public class a_2 {
    /**
     * Receiver of log lines
     */
    public static interface a_3 {
        /**
         * Log a line
         *
         * @param flags Mask of log flags
         * @param command Tag of the subsystem logging the line
         * @param message Line to log
         */
        public abstract void a(int flags, String command, String message);
    }

    private static boolean debug = false;
    // Every bit of the low 16 is set, so the flags 1, 2 and 4 used below all pass the mask by
    // default.
    private static int logTypes = 65535;
    private static a_3 logListener = null;
    private static boolean logEnabled = true;

    /**
     * Returns whether debugging is enabled or not
     *
     * @return Debugging enabled
     */
    public static boolean a() {
        return debug;
    }

    /**
     * Convenience method to log an entry if logging is enabled and the mask is active
     *
     * @param flag Mask to check
     * @param from Subsystem logging the data
     * @param msg Data to log
     */
    private static void log(int flag, String from, String msg) {
        // A line reaches the receiver only if debugging is on, every bit of flag is set in the
        // mask and a receiver exists; otherwise it is dropped silently.
        if (debug && ((logTypes & flag) == flag) && (logListener != null)) {
            logListener.a(flag, from, msg);
        }
    }

    /**
     * Log general stuff
     *
     * @param msg Text to log
     */
    public static void a(String msg) {
        log(1, "G", msg);
    }

    /**
     * Log command stuff
     *
     * @param msg Text to log
     */
    public static void b(String msg) {
        log(2, "C", msg);
    }

    /**
     * Log output stuff
     *
     * @param msg Text to log
     */
    public static void c(String msg) {
        log(4, "O", msg);
    }

    /**
     * Get if logging is enabled
     *
     * @return Boolean indicating if logging is enabled
     */
    public static boolean b() {
        return logEnabled;
    }

    /**
     * Get if debugging and logging are both enabled
     *
     * @return Boolean indicating if both are enabled
     */
    public static boolean c() {
        return a() && b();
    }

    /**
     * Get if we're running on the main thread
     *
     * @return If on main thread
     */
    public static boolean d() {
        // myLooper() is null on threads that have no looper, so those threads report false.
        return (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper());
    }
}
