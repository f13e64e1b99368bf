/*
 * Holds the error code and message that every result model shares, and is Serializable.
 */
package com.qihoo.m.model;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public int errorCode;
    public String message;

}
