package com.tordenix.intellij.qoder.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 of content, as lowercase hex: the identity of a markdown block or a file's text.
 */
public class Md5Util {

    private Md5Util() {
    }

    public static String encode(byte[] content) {
        return DigestUtils.md5Hex(content);
    }
}
