/*
 * Empty class with no fields or methods, so its instances carry only their type.
 */
package com.qihoo.baodian.model;

public class CommentReplyHeadModel {

}
