/*
 * Declares an empty interface; ApiTask keeps a listener of this type.
 */
package com.qihoo.request;

public interface TaskMarker {
}
