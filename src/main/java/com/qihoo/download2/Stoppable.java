/*
 * Lets a caller ask whether a task has been stopped.
 */
package com.qihoo.download2;

public interface Stoppable {
    boolean isStopped();
}
