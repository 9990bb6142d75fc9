/*
 * Turns a token into UTF-8 bytes, flips every bit of each byte by XOR with 0xff, and
 * Base64-encodes the result; TOKEN_TYPE_BASE64 is the type marker written next to such values.
 */
package com.tordenix.intellij.service.edas.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EdasEncoding {

    public static final String TOKEN_TYPE_BASE64 = "1";

    public static String getBase64ReverseToken(String token) {
        byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
        reverseBits(bytes);
        return new String(Base64.getEncoder().encode(bytes));
    }

    private static void reverseBits(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (b[i] ^ 0xff);
        }
    }
}
