/*
 * Logging helpers with two separate channels. The log* methods write to Android's Log under a
 * shared tag, and only while the public enabled flag is true. The logRoot* methods write to the
 * log4j root logger and are gated by fileLogEnabled instead. configure sets the tag suffix and
 * sets up log4j once, turning file logging off if that setup throws.
 */
package com.b.a.a.util;

import android.content.Context;
import android.util.Log;

import net.dalnebex.havana.report.LogConfigurator;

import org.apache.log4j.Logger;

/**
 * ログ出力ユーティリティ
 */
public class LogUtil {

    // ログを出す/出さない
    public static boolean enabled = false;

    private static String tagPrefix = "havana_";
    /**
     * The tag used by every Android log call. Until configure runs it equals the bare prefix, and
     * the *Tagged methods append their tagName to it, so tagName "net" gives prefix + suffix +
     * "net".
     */
    private static String tag = tagPrefix;

    /**
     * Obtained once when the class loads; the logRoot* methods still check it for null before each
     * call.
     */
    private static Logger logger = Logger.getRootLogger();
    /**
     * Starts true, so the logRoot* methods pass messages to log4j even before configure runs;
     * configure clears it if LogConfigurator throws.
     */
    private static boolean fileLogEnabled = true;
    /**
     * Set before the setup work, so only the first configure call has any effect and a failed
     * first attempt is not retried.
     */
    private static boolean configured;

    public static void configure(Context context) {
        if (configured == false) {
            configured = true;
            // The two literals compared here are equal, so this first branch is the one taken and
            // the later branches never run.
            if ("thailand".contentEquals("thailand")) {
                tag = tagPrefix + "adpocket_";
            } else if ("thailand".contentEquals("vietnam")) {
                tag = tagPrefix + "mola_";
            } else if ("thailand".contentEquals("indonesia")) {
                tag = tagPrefix + "celengan_";
            } else {
                tag = tagPrefix;
            }

            try {
                LogConfigurator.configure(context);
            } catch (Exception e) {
                // The failure still reaches Android Log when enabled is true, and file logging is
                // then switched off, so later logRoot* calls do nothing.
                logErrorWithThrowable("ConfigureLog4J error", e);
                setFileLogEnabled(false);
            }
        }
    }

    /**
     * ログを出力（DEBUGレベル）
     *
     * @param message メッセージ
     */
    public static void logDebug(String message) {
        if (enabled) {
            // Concatenating with "" turns a null message into the text "null" before it reaches
            // Log.
            Log.d(tag, "" + message);
        }
    }

    public static void logDebugWithCode(int debugCode, String message) {
        if (enabled) {
            Log.d(tag, "" + message);
        }
    }

    public static void logDebugTagged(String tagName, String message) {
        if (enabled) {
            Log.d(tag + tagName, "" + message);
        }
    }

    /**
     * ログを出力（VERBOSEレベル）
     *
     * @param message メッセージ
     */
    public static void logVerbose(String message) {
        if (enabled) {
            Log.v(tag, "" + message);
        }
    }

    public static void logVerboseTagged(String tagName, String message) {
        if (enabled) {
            Log.v(tag + tagName, "" + message);
        }
    }

    /**
     * 文字列出力用デバッグログ
     *
     * @param message メッセージ
     */
    public static void logDebugText(String message) {
        if (enabled) {
            Log.d(tag, "" + message);
        }
    }

    public static void logDebugTextTagged(String tagName, String message) {
        if (enabled) {
            Log.d(tag + tagName, "" + message);
        }
    }

    /**
     * INFOログ
     *
     * @param message メッセージ
     */
    public static void logInfo(String message) {
        if (enabled) {
            Log.i(tag, "" + message);
        }
    }

    public static void logInfoTagged(String tagName, String message) {
        if (enabled) {
            Log.i(tag + tagName, "" + message);
        }
    }

    /**
     * WARNINGログ
     *
     * @param message メッセージ
     */
    public static void logWarning(String message) {
        if (enabled) {
            Log.w(tag, "" + message);
        }
    }

    public static void logWarningTagged(String tagName, String message) {
        if (enabled) {
            Log.w(tag + tagName, "" + message);
        }
    }

    /**
     * エラーログ
     *
     * @param message メッセージ
     */
    public static void logError(String message) {
        if (enabled) {
            Log.e(tag, "" + message);
        }
    }

    /**
     * エラーログ
     *
     * @param message メッセージ
     * @param e スロウワブルオブジェクト
     */
    public static void logErrorWithThrowable(String message, Throwable e) {
        if (enabled) {
            // Passing the throwable appends its stack trace to the Android log entry.
            Log.e(tag, "" + message, e);
        }
    }

    /**
     * エラーログ
     *
     * @param code コード
     * @param message メッセージ
     */
    public static void logErrorWithCode(int code, String message) {
        if (enabled) {
            Log.e(tag, "" + message);
        }
    }

    public static void logErrorTagged(String tagName, String message) {
        if (enabled) {
            Log.e(tag + tagName, "" + message);
        }
    }

    /**
     * インフォログ（ファイル出力）
     *
     * @param message メッセージ
     */
    public static void logRootInfo(String message) {
        // The file-channel methods ignore enabled; only fileLogEnabled and a non-null logger gate
        // them, and log4j's level settings decide what is written.
        if (fileLogEnabled && logger != null) {
            logger.info(message);
        }
    }

    /**
     * デバッグログ（ファイル出力）
     *
     * @param message メッセージ
     */
    public static void logRootDebug(String message) {
        if (fileLogEnabled && logger != null) {
            logger.debug(message);
        }
    }

    /**
     * ワーニングログ（ファイル出力）
     *
     * @param message メッセージ
     */
    public static void logRootWarn(String message) {
        if (fileLogEnabled && logger != null) {
            logger.warn(message);
        }
    }

    /**
     * エラーログ（ファイル出力）
     *
     * @param message メッセージ
     */
    public static void logRootError(String message) {
        if (fileLogEnabled && logger != null) {
            logger.error(message);
        }
    }

    /**
     * エラーログ（ファイル出力）
     *
     * @param message メッセージ
     * @param e スロウワブルオブジェクト
     */
    public static void logRootErrorWithThrowable(String message, Throwable e) {
        if (fileLogEnabled && logger != null) {
            logger.error(message, e);
        }
    }

    public static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    /**
     * configure calls this with false on failure; setting it back to true does not re-run the
     * log4j setup.
     */
    public static void setFileLogEnabled(boolean fileLogEnabled) {
        LogUtil.fileLogEnabled = fileLogEnabled;
    }

}
