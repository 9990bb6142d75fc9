// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.utils;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/** Base64 decoding of text, done by the JDK. */
public final class Base64Helper {

    private Base64Helper() {
    }

    public static String decode(String value, String encoding) throws UnsupportedEncodingException {
        return value == null ? null : new String(Base64.getMimeDecoder().decode(value), encoding);
    }
}
