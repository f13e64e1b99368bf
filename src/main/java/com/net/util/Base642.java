package com.net.util;

public class Base642 {
   private Base642() {
   }

   public static byte[] decode(String text) {
      byte[] bytes = text.getBytes();
      int length = bytes.length;
      Base64Decoder decoder = new Base64Decoder(new byte[length * 3 / 4]);
      if(!decoder.decode(bytes, length)) {
         throw new IllegalArgumentException("bad base-64");
      } else {
         byte[] decoded;
         if(decoder.outputLength == decoder.output.length) {
            decoded = decoder.output;
         } else {
            decoded = new byte[decoder.outputLength];
            byte[] output = decoder.output;
            System.arraycopy(output, 0, decoded, 0, decoder.outputLength);
         }

         return decoded;
      }
   }
}
