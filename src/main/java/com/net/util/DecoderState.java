package com.net.util;

abstract class DecoderState {
   public byte[] output;
   public int outputLength;
}
