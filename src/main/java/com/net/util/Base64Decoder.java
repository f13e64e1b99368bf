package com.net.util;

// Base64 decoder over the custom alphabet below.
final class Base64Decoder extends DecoderState {
   private static final char[] alphabet = "lfHDSaj3NLVnoY4mBZuTCFrxEIqs+UQ27p8bPh/0WAvXOdwMJKgctz6e1y9iRGk5".toCharArray();
   private static final int[] decodeTable;
   private static final int[] lookupTable;
   private int accumulator;
   private final int[] table;
   private int state;

   static {
      lookupTable = new int[256];

      for(int i = 0; i < lookupTable.length; ++i) {
         lookupTable[i] = -1;
      }

      for(int i = 0; i < alphabet.length; ++i) {
         char ch = alphabet[i];
         int[] lookup = lookupTable;
         lookup[ch] = i;
      }

      int[] standardTable = new int[256];
      standardTable[0] = -1;
      standardTable[1] = -1;
      standardTable[2] = -1;
      standardTable[3] = -1;
      standardTable[4] = -1;
      standardTable[5] = -1;
      standardTable[6] = -1;
      standardTable[7] = -1;
      standardTable[8] = -1;
      standardTable[9] = -1;
      standardTable[10] = -1;
      standardTable[11] = -1;
      standardTable[12] = -1;
      standardTable[13] = -1;
      standardTable[14] = -1;
      standardTable[15] = -1;
      standardTable[16] = -1;
      standardTable[17] = -1;
      standardTable[18] = -1;
      standardTable[19] = -1;
      standardTable[20] = -1;
      standardTable[21] = -1;
      standardTable[22] = -1;
      standardTable[23] = -1;
      standardTable[24] = -1;
      standardTable[25] = -1;
      standardTable[26] = -1;
      standardTable[27] = -1;
      standardTable[28] = -1;
      standardTable[29] = -1;
      standardTable[30] = -1;
      standardTable[31] = -1;
      standardTable[32] = -1;
      standardTable[33] = -1;
      standardTable[34] = -1;
      standardTable[35] = -1;
      standardTable[36] = -1;
      standardTable[37] = -1;
      standardTable[38] = -1;
      standardTable[39] = -1;
      standardTable[40] = -1;
      standardTable[41] = -1;
      standardTable[42] = -1;
      standardTable[43] = -1;
      standardTable[44] = -1;
      standardTable[45] = 62;
      standardTable[46] = -1;
      standardTable[47] = -1;
      standardTable[48] = 52;
      standardTable[49] = 53;
      standardTable[50] = 54;
      standardTable[51] = 55;
      standardTable[52] = 56;
      standardTable[53] = 57;
      standardTable[54] = 58;
      standardTable[55] = 59;
      standardTable[56] = 60;
      standardTable[57] = 61;
      standardTable[58] = -1;
      standardTable[59] = -1;
      standardTable[60] = -1;
      standardTable[61] = -2;
      standardTable[62] = -1;
      standardTable[63] = -1;
      standardTable[64] = -1;
      standardTable[66] = 1;
      standardTable[67] = 2;
      standardTable[68] = 3;
      standardTable[69] = 4;
      standardTable[70] = 5;
      standardTable[71] = 6;
      standardTable[72] = 7;
      standardTable[73] = 8;
      standardTable[74] = 9;
      standardTable[75] = 10;
      standardTable[76] = 11;
      standardTable[77] = 12;
      standardTable[78] = 13;
      standardTable[79] = 14;
      standardTable[80] = 15;
      standardTable[81] = 16;
      standardTable[82] = 17;
      standardTable[83] = 18;
      standardTable[84] = 19;
      standardTable[85] = 20;
      standardTable[86] = 21;
      standardTable[87] = 22;
      standardTable[88] = 23;
      standardTable[89] = 24;
      standardTable[90] = 25;
      standardTable[91] = -1;
      standardTable[92] = -1;
      standardTable[93] = -1;
      standardTable[94] = -1;
      standardTable[95] = 63;
      standardTable[96] = -1;
      standardTable[97] = 26;
      standardTable[98] = 27;
      standardTable[99] = 28;
      standardTable[100] = 29;
      standardTable[101] = 30;
      standardTable[102] = 31;
      standardTable[103] = 32;
      standardTable[104] = 33;
      standardTable[105] = 34;
      standardTable[106] = 35;
      standardTable[107] = 36;
      standardTable[108] = 37;
      standardTable[109] = 38;
      standardTable[110] = 39;
      standardTable[111] = 40;
      standardTable[112] = 41;
      standardTable[113] = 42;
      standardTable[114] = 43;
      standardTable[115] = 44;
      standardTable[116] = 45;
      standardTable[117] = 46;
      standardTable[118] = 47;
      standardTable[119] = 48;
      standardTable[120] = 49;
      standardTable[121] = 50;
      standardTable[122] = 51;
      standardTable[123] = -1;
      standardTable[124] = -1;
      standardTable[125] = -1;
      standardTable[126] = -1;
      standardTable[127] = -1;
      standardTable[128] = -1;
      standardTable[129] = -1;
      standardTable[130] = -1;
      standardTable[131] = -1;
      standardTable[132] = -1;
      standardTable[133] = -1;
      standardTable[134] = -1;
      standardTable[135] = -1;
      standardTable[136] = -1;
      standardTable[137] = -1;
      standardTable[138] = -1;
      standardTable[139] = -1;
      standardTable[140] = -1;
      standardTable[141] = -1;
      standardTable[142] = -1;
      standardTable[143] = -1;
      standardTable[144] = -1;
      standardTable[145] = -1;
      standardTable[146] = -1;
      standardTable[147] = -1;
      standardTable[148] = -1;
      standardTable[149] = -1;
      standardTable[150] = -1;
      standardTable[151] = -1;
      standardTable[152] = -1;
      standardTable[153] = -1;
      standardTable[154] = -1;
      standardTable[155] = -1;
      standardTable[156] = -1;
      standardTable[157] = -1;
      standardTable[158] = -1;
      standardTable[159] = -1;
      standardTable[160] = -1;
      standardTable[161] = -1;
      standardTable[162] = -1;
      standardTable[163] = -1;
      standardTable[164] = -1;
      standardTable[165] = -1;
      standardTable[166] = -1;
      standardTable[167] = -1;
      standardTable[168] = -1;
      standardTable[169] = -1;
      standardTable[170] = -1;
      standardTable[171] = -1;
      standardTable[172] = -1;
      standardTable[173] = -1;
      standardTable[174] = -1;
      standardTable[175] = -1;
      standardTable[176] = -1;
      standardTable[177] = -1;
      standardTable[178] = -1;
      standardTable[179] = -1;
      standardTable[180] = -1;
      standardTable[181] = -1;
      standardTable[182] = -1;
      standardTable[183] = -1;
      standardTable[184] = -1;
      standardTable[185] = -1;
      standardTable[186] = -1;
      standardTable[187] = -1;
      standardTable[188] = -1;
      standardTable[189] = -1;
      standardTable[190] = -1;
      standardTable[191] = -1;
      standardTable[192] = -1;
      standardTable[193] = -1;
      standardTable[194] = -1;
      standardTable[195] = -1;
      standardTable[196] = -1;
      standardTable[197] = -1;
      standardTable[198] = -1;
      standardTable[199] = -1;
      standardTable[200] = -1;
      standardTable[201] = -1;
      standardTable[202] = -1;
      standardTable[203] = -1;
      standardTable[204] = -1;
      standardTable[205] = -1;
      standardTable[206] = -1;
      standardTable[207] = -1;
      standardTable[208] = -1;
      standardTable[209] = -1;
      standardTable[210] = -1;
      standardTable[211] = -1;
      standardTable[212] = -1;
      standardTable[213] = -1;
      standardTable[214] = -1;
      standardTable[215] = -1;
      standardTable[216] = -1;
      standardTable[217] = -1;
      standardTable[218] = -1;
      standardTable[219] = -1;
      standardTable[220] = -1;
      standardTable[221] = -1;
      standardTable[222] = -1;
      standardTable[223] = -1;
      standardTable[224] = -1;
      standardTable[225] = -1;
      standardTable[226] = -1;
      standardTable[227] = -1;
      standardTable[228] = -1;
      standardTable[229] = -1;
      standardTable[230] = -1;
      standardTable[231] = -1;
      standardTable[232] = -1;
      standardTable[233] = -1;
      standardTable[234] = -1;
      standardTable[235] = -1;
      standardTable[236] = -1;
      standardTable[237] = -1;
      standardTable[238] = -1;
      standardTable[239] = -1;
      standardTable[240] = -1;
      standardTable[241] = -1;
      standardTable[242] = -1;
      standardTable[243] = -1;
      standardTable[244] = -1;
      standardTable[245] = -1;
      standardTable[246] = -1;
      standardTable[247] = -1;
      standardTable[248] = -1;
      standardTable[249] = -1;
      standardTable[250] = -1;
      standardTable[251] = -1;
      standardTable[252] = -1;
      standardTable[253] = -1;
      standardTable[254] = -1;
      standardTable[255] = -1;
      decodeTable = standardTable;
   }

   public Base64Decoder(byte[] output) {
      this.output = output;
      this.table = lookupTable;
      this.state = 0;
      this.accumulator = 0;
   }

   // State 6 marks a failed decode; states 4 and 5 follow padding.
   public final boolean decode(byte[] input, int length) {
      boolean result;
      if(this.state == 6) {
         result = false;
      } else {
         int end = length + 0;
         int currentState = this.state;
         int value = this.accumulator;
         byte[] out = this.output;
         int[] lookup = this.table;
         int pos = 0;
         int outPos = 0;

         while(pos < end) {
            if(currentState == 0) {
               // Fast path: whole groups of four valid characters.
               while(pos + 4 <= end) {
                  int word = lookup[input[pos] & 255] << 18 | lookup[input[pos + 1] & 255] << 12 | lookup[input[pos + 2] & 255] << 6 | lookup[input[pos + 3] & 255];
                  if(word < 0) {
                     break;
                  }

                  out[outPos + 2] = (byte)word;
                  out[outPos + 1] = (byte)(word >> 8);
                  out[outPos] = (byte)(word >> 16);
                  pos += 4;
                  outPos += 3;
               }

               if(pos >= end) {
                  break;
               }
            }

            int next = pos + 1;
            byte ch = input[pos];
            int digit = lookup[255 & ch];
            switch(currentState) {
            case 0:
               if(digit >= 0) {
                  ++currentState;
                  value = digit;
                  pos = next;
                  continue;
               }

               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            case 1:
               if(digit >= 0) {
                  value = value << 6 | digit;
                  ++currentState;
                  pos = next;
                  continue;
               }

               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            case 2:
               if(digit >= 0) {
                  value = value << 6 | digit;
                  ++currentState;
                  pos = next;
                  continue;
               }

               if(digit == -2) {
                  byte last = (byte)(value >> 4);
                  out[outPos] = last;
                  currentState = 4;
                  ++outPos;
                  pos = next;
                  continue;
               }

               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            case 3:
               if(digit >= 0) {
                  value = value << 6 | digit;
                  out[outPos + 2] = (byte)value;
                  out[outPos + 1] = (byte)(value >> 8);
                  out[outPos] = (byte)(value >> 16);
                  outPos += 3;
                  pos = next;
                  currentState = 0;
                  continue;
               }

               if(digit == -2) {
                  out[outPos + 1] = (byte)(value >> 2);
                  out[outPos] = (byte)(value >> 10);
                  outPos += 2;
                  currentState = 5;
                  pos = next;
                  continue;
               }

               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            case 4:
               if(digit == -2) {
                  ++currentState;
                  pos = next;
                  continue;
               }

               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            case 5:
               if(digit != -1) {
                  this.state = 6;
                  result = false;
                  return result;
               }
               break;
            default:
               break;
            }

            pos = next;
         }

         // Flush the characters left over from an incomplete group.
         switch(currentState) {
         case 1:
            this.state = 6;
            result = false;
            return result;
         case 2:
            out[outPos] = (byte)(value >> 4);
            ++outPos;
            break;
         case 3:
            byte high = (byte)(value >> 10);
            out[outPos] = high;
            out[outPos + 1] = (byte)(value >> 2);
            outPos += 2;
            break;
         case 4:
            this.state = 6;
            result = false;
            return result;
         default:
            break;
         }

         this.state = currentState;
         this.outputLength = outPos;
         result = true;
      }

      return result;
   }
}
