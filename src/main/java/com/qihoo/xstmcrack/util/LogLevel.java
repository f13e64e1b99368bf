package com.qihoo.xstmcrack.util;

/**
 * The application-wide logging level
 **/
public enum LogLevel {
  /**
   * Declaration order sets the ordinals Logger compares; reordering changes filtering.
   */
  ERROR,
  WARN,
  DEBUG;
}
