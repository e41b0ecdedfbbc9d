package com.pelvazo.common;

/**
 * Base64 encoder and decoder.
 *
 */
public final class Base64Codec {

    private static char[] ALPHABET = new char[64];
    
    private static byte[] DECODE_TABLE;
    
    static {
        int pos = 0;
        for (char ch = 'A'; ch <= 'Z'; ch = (char)((int)ch + 1)) {
            ALPHABET[pos++] = ch;
        }
        for (char ch = 'a'; ch <= 'z'; ch = (char)((int) ch + 1)) {
            ALPHABET[pos++] = ch;
        }
        for (char ch = '0'; ch <= '9'; ch = (char)((int) ch + 1)) {
            ALPHABET[pos++] = ch;
        }
        ALPHABET[pos++] = '+';
        ALPHABET[pos++] = '/';
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
          DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
          DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }
    
    /**
     * Encodes the input bytes as base64 characters, padded with '='.
     * 
     * @param in
     * @return
     */
    public final static char[] encode(byte[] in) {
        int iLen = in.length;
        int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        int oLen = ((iLen + 2) / 3) * 4; // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            out[op] = op < oDataLen ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ALPHABET[o3] : '=';
            op++;
        }
        return out;
    }
    
    /**
     * Decodes a base64 string whose length is a multiple of 4.
     *
     * @param s
     * @return
     */
    public final static byte[] decode(String s) {
        char[] text = s.toCharArray();
        // Remove any trailing '=' characters; their number (0, 1, or 2) tells us how much to prune
        // off the end of our byte array.
        int len = text.length;
        if (len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (len > 0 && text[len - 1] == '=') {
            len--;
        }
        // computing our output byte array length as floor(len*3/4)
        int adjustedLen = len * 3 / 4;
        byte[] out = new byte[adjustedLen];
        int outIndex = 0;
        // Now walk through each 4-char block and decode into 3-byte blocks
        for (int i = 0; i < len; ) {
            // Grab four chars at a time and toss them together into a four-digit base 64 number
            char ch0 = text[i++];
            char ch1 = text[i++];
            char ch2 = i < len ? text[i++] : 'A';
            char ch3 = i < len ? text[i++] : 'A';
            if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b0 = DECODE_TABLE[ch0];
            byte b1 = DECODE_TABLE[ch1];
            byte b2 = DECODE_TABLE[ch2];
            byte b3 = DECODE_TABLE[ch3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            // Stuff those 4 bytes into a 3-byte output array, ignoring bytes that would push/shift beyond the 24 bits
            // of interest.
            byte b01 = (byte)((b0 << 2) | (b1 >>> 4));
            byte b12 = (byte)(((b1 & 0xf) << 4) | (b2 >>> 2));
            byte b23 = (byte)(((b2 & 0x3) << 6) | b3);
            out[outIndex++] = b01;
            if (outIndex < adjustedLen) { // b12 and b23 may be part of "=" padding
                out[outIndex++] = b12;
            }
            if (outIndex < adjustedLen) {
                out[outIndex++] = b23;
            }
        }
        return out;
    }
    
    
}
