/*
 * Final class with no members; it holds nothing and has no behaviour.
 */
package com.qihoo.baodian;

public final class ResourceIdsHolder {
}
