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

  public static void log(String paramString)
  {
    if (enabled)
    {
      PrintStream localPrintStream = System.out;
      StringBuilder localStringBuilder = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()))).append(" PUSH: ").append(paramString);
			localPrintStream.println(localStringBuilder.toString());
    }
  }
}
