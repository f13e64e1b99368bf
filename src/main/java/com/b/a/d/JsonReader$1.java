package com.b.a.d;

import com.b.a.b.JsonReaderInternalAccess;
import com.b.a.b.a.JsonTreeReader;

final class JsonReader$1 extends JsonReaderInternalAccess {
   @Override
   public final void promoteNameToValue(JsonReader reader) {
      if(reader instanceof JsonTreeReader) {
         ((JsonTreeReader)reader).o();
      } else {
         int peeked = reader.i;
         if(peeked == 0) {
            peeked = JsonReader.access$4900(reader);
         }

         // Re-marks the pending name token as the matching value token.
         if(peeked == 13) {
            reader.i = 9;
         } else if(peeked == 12) {
            reader.i = 8;
         } else {
            if(peeked != 14) {
               StringBuilder message = (new StringBuilder("Expected a name but was ")).append(reader.f()).append("  at line ").append(JsonReader.access$5600(reader)).append(" column ").append(reader.u()).append(" path ");
               String path = reader.q();
               throw new IllegalStateException(message.append(path).toString());
            }

            reader.i = 10;
         }

      }
   }
}
