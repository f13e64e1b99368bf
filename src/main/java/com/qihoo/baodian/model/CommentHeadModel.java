/*
 * Plain holder for a single header title string, with no JSON parsing of its own.
 */
package com.qihoo.baodian.model;

public class CommentHeadModel {

    public String headTitle;
}
