/*
 * Formats log lines as tag`method`message, with an exception's stack trace added when one is
 * given. Each public method compares the configured level's ordinal with its own level before
 * building the line. log then passes the text to a per-level routine only when enabled is true.
 * Those routines act only on lines longer than 2000 characters, cutting them into 2000-character
 * slices.
 */
package com.qihoo.qplayer.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class LogUtil {
	
	/**
	 * With DEBUG, the highest ordinal, calls at every level pass the check.
	 */
	private static LogLevel level = LogLevel.DEBUG;
    /**
     * Checked after the content is formatted, so turning it off skips dispatch but not formatting.
     */
    private static boolean enabled = true;

    /**
     * Captures printStackTrace output in memory and decodes it with the platform default charset.
     */
    private static String stackTraceOf(Exception error) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        error.printStackTrace(new PrintStream(buffer));
        return buffer.toString();
    }

    /**
     * Content is "tag`method`message", with null tag or method as empty. An error's stack
     * trace follows the message after CRLF, or replaces an empty message.
     */
    private static void log(LogLevel targetLevel, String tag, String method, String message, Exception error) {
        if (error != null) {
            if (!TextUtils.isEmpty(message)) {
                message = String.valueOf(message) + "\r\n" + stackTraceOf(error);
            } else {
                message = stackTraceOf(error);
            }
        }
        if (tag == null) {
            tag = "";
        }
        if (method == null) {
            method = "";
        }
        String content = String.format("%s`%s`%s", new Object[]{tag, method, message});
        if (enabled) {
            switch (targetLevel) {
                case ERROR:
                    printErrorChunks(content);
                    return;
                case WARN:
                    printWarnChunks(content);
                    return;
                case DEBUG:
                    printDebugChunks(content);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Passes an empty message, so the content after the tag and method is the stack trace
     * alone.
     */
    public static void errorWithThrowable(String tag, String method, Exception error) {
        if (level.ordinal() >= LogLevel.ERROR.ordinal()) {
            log(LogLevel.ERROR, tag, method, "", error);
        }
    }

    public static void debug(String tag, String method, String message) {
        if (level.ordinal() >= LogLevel.DEBUG.ordinal()) {
            log(LogLevel.DEBUG, tag, method, message, null);
        }
    }

    /**
     * Like error but with an exception attached; a null exception makes it behave the same as
     * error.
     */
    public static void errorWithMessage(String tag, String method, String message, Exception error) {
        if (level.ordinal() >= LogLevel.ERROR.ordinal()) {
            log(LogLevel.ERROR, tag, method, message, error);
        }
    }

    public static void warn(String tag, String method, String message) {
        if (level.ordinal() >= LogLevel.WARN.ordinal()) {
            log(LogLevel.WARN, tag, method, message, null);
        }
    }

    /**
     * Slices are [i*2000, (i+1)*2000) for i from 0 to length/2000, the last running to the end:
     * 4500 characters give 0-2000, 2000-4000 and 4000-4500, while exactly 4000 give a final empty
     * slice. Content of 2000 characters or fewer is not sliced at all.
     */
    private static void printDebugChunks(String content) {
        if (content.length() > 2000) {
            int lineCount = content.length() / 2000;
            for (int i=0; i<=lineCount; i++) {
                int max = (i+1)*2000;
                if (max>=content.length()) {
                    content.substring(i*2000);
                } else {
                    content.substring(i*2000, max);
                }
            }
        }
    }

    /**
     * Same slicing as printDebugChunks, used for the warning level.
     */
    private static void printWarnChunks(String content) {
        if (content.length() > 2000) {
            int lineCount = content.length() / 2000;
            for (int i=0; i<=lineCount; i++) {
                int max = (i+1)*2000;
                if (max>=content.length()) {
                    content.substring(i*2000);
                } else {
                    content.substring(i*2000, max);
                }
            }
        }
    }

    /**
     * Same slicing as printDebugChunks, used for the error level.
     */
    private static void printErrorChunks(String content) {
        if (content.length() > 2000) {
            int lineCount = content.length() / 2000;
            for (int i=0; i<=lineCount; i++) {
                int max = (i+1)*2000;
                if (max>=content.length()) {
                    content.substring(i*2000);
                } else {
                    content.substring(i*2000, max);
                }
            }
        }
    }

    public static void error(String tag, String method, String message) {
        if (level.ordinal() >= LogLevel.ERROR.ordinal()) {
            log(LogLevel.ERROR, tag, method, message, null);
        }
    }
}
