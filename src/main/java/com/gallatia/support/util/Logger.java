package com.gallatia.support.util;

import android.support.v4.util.Pair;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gallatia.support.BuildConstants;

/**
 * A convenience log wrapper.
 * - in debug builds messages are written with Log.*()
 * - otherwise messages at or above the Crashlytics level are sent to Crashlytics
 * <p/>
 * Use this instead of {@link Log}
 *
 */
public final class Logger {

    /**
     * Being static final, this flag cannot change at runtime after the first use of Logger.
     */
    private static final boolean DEBUG = BuildConstants.isDebugMessage();

    // Crashlytics (values are Log.* constants)
    private static final int LOG_LEVEL_CRASHLYTICS = Log.ERROR;
    /**
     * The Log.* levels run from VERBOSE = 2 to ERROR = 6 and none of the calls here pass 0, so
     * this guard only matters if a caller's level is 0.
     */
    private static final int LOG_NONE = 0;

    public static void V(String category, String message) {
        if (DEBUG) {
            Log.v(category, message);
        } else {
            if (logToCrashlytics(Log.VERBOSE)) {
                Crashlytics.log(Log.VERBOSE, category, message);
            }
        }
    }

    public static void V(String category, String message, Throwable e) {
        if (DEBUG) {
            Log.v(category, message, e);
        } else {
            if (logToCrashlytics(Log.VERBOSE)) {
                // Crashlytics.log takes only a string, so the throwable is reduced to its
                // toString(), and its stack trace is not sent.
                Crashlytics.log(Log.VERBOSE, category, message + " "+" - " + e.toString());
            }
        }
    }

    public static void V(String category, String message, Pair<String, Object>... tuples) {
        if (DEBUG) {
            Log.v(category , toValuesString(message, tuples));
        } else {
            if (logToCrashlytics(Log.VERBOSE)) {
                Crashlytics.log(Log.VERBOSE, category, toValuesString(message, tuples));
            }
        }
    }

    public static void D(String category, String message) {
        if (DEBUG) {
            Log.d(category, message);
        } else {
            if (logToCrashlytics(Log.DEBUG)) {
                Crashlytics.log(Log.DEBUG, category, message);
            }
        }
    }

    public static void D(String category, String message, Pair<String, Object>... tuples) {
        if (DEBUG) {
            Log.d(category, toValuesString(message, tuples));
        } else {
            if (logToCrashlytics(Log.DEBUG)) {
                Crashlytics.log(Log.DEBUG, category, toValuesString(message, tuples));
            }
        }
    }

    public static void D(String category, String message, Throwable e) {
        if (DEBUG) {
            Log.d(category, message, e);
        } else {
            if (logToCrashlytics(Log.DEBUG)) {
                Crashlytics.log(Log.DEBUG, category, message + " "+" - " + e.toString());
            }
        }
    }

    public static void I(String category, String message) {
        if (DEBUG) {
            Log.i(category, message);
        } else {
            if (logToCrashlytics(Log.INFO)) {
                Crashlytics.log(Log.INFO, category, message);
            }
        }
    }

    public static void I(String category, String message, Pair<String, Object>... tuples) {
        if (DEBUG) {
            Log.i(category, toValuesString(message, tuples));
        } else {
            if (logToCrashlytics(Log.INFO)) {
                Crashlytics.log(Log.INFO, category, toValuesString(message, tuples));
            }
        }
    }

    public static void I(String category, String message, Throwable e) {
        if (DEBUG) {
            Log.i(category, message, e);
        } else {
            if (logToCrashlytics(Log.INFO)) {
                Crashlytics.log(Log.INFO, category, message + " "+" - " + e.toString());
            }
        }
    }

    public static void W(String category, String message) {
        if (DEBUG) {
            Log.w(category, message);
        } else {
            if (logToCrashlytics(Log.WARN)) {
                Crashlytics.log(Log.WARN, category, message);
            }
        }
    }

    public static void W(final String category, final Throwable e) {
        if (DEBUG) {
            Log.w(category, e);
        } else {
            if (logToCrashlytics(Log.WARN)) {
                Crashlytics.log(Log.WARN, category, e.toString());
            }
        }
    }

    public static void W(String category, String message, Pair<String, Object>... tuples) {
        if (DEBUG) {
            Log.w(category, toValuesString(message, tuples));
        } else {
            if (logToCrashlytics(Log.WARN)) {
                Crashlytics.log(Log.WARN, category, toValuesString(message, tuples));
            }
        }
    }

    public static void W(String category, String message, Throwable e) {
        if (DEBUG) {
            Log.w(category, message, e);
        } else {
            if (logToCrashlytics(Log.WARN)) {
                Crashlytics.log(Log.WARN, category, message + " "+" - " + e.toString());
            }
        }
    }

    // ############  E R R O R ##############


    public static void E(String category, String message) {
        if (DEBUG) {
            Log.e(category, message);
        } else {
            if (logToCrashlytics(Log.ERROR)) {
                // The message is wrapped in a new Exception so that Crashlytics records it as a
                // non-fatal report, whose stack trace points to this method.
                Crashlytics.logException(new Exception(category + " - " + message));
            }
        }
    }

    public static void E(String category, String message, Pair<String, Object>... tuples) {
        if (DEBUG) {
            Log.e(category, toValuesString(message, tuples));
        } else {
            if (logToCrashlytics(Log.ERROR)) {
                Crashlytics.logException(new Exception(category + " - " + toValuesString(message, tuples)));
            }
        }
    }

    public static void E(String category, String message, Throwable e) {
        if (DEBUG) {
            Log.e(category, message, e);
        } else {
            if (logToCrashlytics(Log.ERROR)) {
                // The original throwable becomes the cause, so its stack trace is kept in the
                // report.
                Crashlytics.logException(new Exception(category + " - " + message, e));
            }
        }
    }

    private static boolean logToCrashlytics(int logLevel) {
        // Example: W passes Log.WARN = 5, which is below Log.ERROR = 6, so this returns false and
        // nothing is sent, while E passes 6 and gets true.
        return (logLevel != LOG_NONE) && (logLevel >= LOG_LEVEL_CRASHLYTICS);
    }

    /**
     * Convenience method to log a large number of tuples with one log statement.
     */
    public static String toValuesString(String message, Pair<String, Object>...values) {
        return toValuesString(message, false, values);
    }

    /**
     * Convenience method to log a large number of tuples with one log statement.
     */
    public static String toValuesString(String message, boolean lineBreaks, Pair<String, Object>... values) {
        // Example: message "Saved" with pairs ("id", 7) and ("name", null) yields "Saved | values:
        // id [ 7 ]  name [ null ] ". With no pairs, the message comes back unchanged.
        final StringBuilder sb = new StringBuilder(message);

        if (values.length > 0) {
            sb.append(" | values:");
        }

        for (Pair<String, Object> value : values) {
            if (lineBreaks) {
                // With lineBreaks set, each pair starts on its own line, using the platform line
                // separator.
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(" ");
            sb.append(value.first);
            sb.append(" [ ");
            // A null value prints as the word null, so appending never fails on a missing value.
            sb.append(objectOrNullString(value.second));
            sb.append(" ] ");
        }
        return sb.toString();
    }


    private static Object objectOrNullString(Object object) {
        if (object == null) {
            return "null";
        }
        return object;
    }

}
