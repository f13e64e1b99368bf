/*
 * Prints timestamped debug lines to standard output with a " PUSH: " prefix, only while the public
 * enabled flag is true; the flag starts false and disable resets it.
 */
package com.qihoo.miop.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PushLogger
{
  public static boolean enabled = false;

  public static void disable()
  {
    enabled = false;
  }

  public static void log(String message)
  {
    if (enabled)
    {
      PrintStream out = System.out;
      StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()))).append(" PUSH: ").append(message);
			out.println(line.toString());
    }
  }
}
