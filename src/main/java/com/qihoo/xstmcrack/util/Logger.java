package com.qihoo.xstmcrack.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A logging helper class that formats log entries as tag`method`message
 **/
public final class Logger {

//  The current log level and enabled flag
  private static LogLevel level = LogLevel.DEBUG;
  private static boolean enabled = true;

  /**
   * Converts an exception stack trace to a string
   * @param e  The exception
   * @return   The stack trace as a string
   */
  private static String stackTraceToString(Exception e) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    e.printStackTrace(new PrintStream(os));
    return os.toString();
  }

  /**
   * Formats a message with contextual information such as class and method; nothing is written out
   */
  private static void log(LogLevel level, String tag, String method, String msg, Exception e) {
    if(e != null) {
      // With a message the trace goes on a new line after it; with none, the trace alone is the
      // message.
      if(!TextUtils.isEmpty(msg)) {
        msg += "\r\n" + stackTraceToString(e);
      } else {
        msg = stackTraceToString(e);
      }
    }
    // Example: tag "LuaParse", method "init", msg "end..." gives "LuaParse`init`end...". A null
    // tag or method becomes empty; a null msg with no exception prints as "null".
    msg = String.format("%s`%s`%s", tag != null ? tag : "", method != null ? method : "", msg);
    if(enabled) {
      switch(level) {
        case ERROR:
          break;
        case WARN:
          break;
        case DEBUG:
          break;
      }
    }
  }
  
  /**
   * Passes an empty message, so the entry holds only the stack trace.
   */
  public static void error(String tag, String method, Exception e) {
    // A call passes when the configured level's ordinal is at least the call's; DEBUG, the
    // default, lets all three through.
    if(level.ordinal() >= LogLevel.ERROR.ordinal()) {
      log(LogLevel.ERROR, tag, method, "", e);
    }
  }

  public static void debug(String tag, String method, String msg) {
    if(level.ordinal() >= LogLevel.DEBUG.ordinal()) {
      log(LogLevel.DEBUG, tag, method, msg, null);
    }
  }

  public static void warn(String tag, String method, String msg) {
    if(level.ordinal() >= LogLevel.WARN.ordinal()) {
      log(LogLevel.WARN, tag, method, msg, null);
    }
  }
  
  public static void error(String tag, String method, String msg) {
    if(level.ordinal() >= LogLevel.ERROR.ordinal()) {
      log(LogLevel.ERROR, tag, method, msg, null);
    }
  }
}
