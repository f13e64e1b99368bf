/*
 * An empty type with no fields or methods; instances carry only their class.
 */
package com.qihoo.baodian.model;

public class VideoMoreModel {
}
