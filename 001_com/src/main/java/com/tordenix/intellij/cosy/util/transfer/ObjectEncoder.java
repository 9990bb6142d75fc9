/*
 * Converts ChatContextTag objects to and from a single text token and back, and wraps URL form
 * encoding. To encode, the object is written with Java serialization, Base64-encoded and given a
 * prefix. To decode, the token must start with one of two accepted prefixes. The rest is then
 * Base64-decoded and read back through a class filter. The URL helpers turn any encoder or decoder
 * exception into an empty string.
 */
package com.tordenix.intellij.cosy.util.transfer;

import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ObjectEncoder {

    public static final String QODER_CN_OBJECT_PREFIX = "qodercn:";
    public static final String LINGMA_OBJECT_PREFIX = "lingma:";

    /**
     * Classes under java.** and com.tordenix.intellij.cosy.** may be deserialized; the
     * trailing !* rejects every other class.
     */
    private static final ObjectInputFilter DESERIALIZE_FILTER =
            ObjectInputFilter.Config.createFilter("java.**;com.tordenix.intellij.cosy.**;!*");


    /**
     * Any exception thrown by the encoder yields an empty string rather than propagating; spaces
     * come out as '+', as in form encoding.
     */
    public static String encodeToStringByUrl(String input) {
        try {
            return URLEncoder.encode(input, StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Besides null, malformed escapes such as a lone "%" make the decoder throw
     * IllegalArgumentException, which also ends up as "".
     */
    public static String decodeFromStringByUrl(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Output always carries QODER_CN_OBJECT_PREFIX, so decodeObject accepts it; the standard
     * Base64 alphabet with '=' padding is used.
     */
    public static String encodeObject(final ChatContextTag object) throws IOException {
        byte[] bytes = serialize(object);
        String encode = Base64.getEncoder().encodeToString(bytes);

        return QODER_CN_OBJECT_PREFIX + encode;
    }

    public static byte[] serialize(final ChatContextTag object) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(object);
            return baos.toByteArray();
        }
    }


    /**
     * Input that starts with neither prefix returns null, and a null head throws
     * NullPointerException. Invalid Base64 throws IllegalArgumentException, and a payload whose
     * top object is another type fails the cast with ClassCastException.
     */
    public static ChatContextTag decodeObject(String head) throws IOException, ClassNotFoundException {
        String encodeString = "";
        if (head.startsWith(QODER_CN_OBJECT_PREFIX)) {
            encodeString = head.substring(QODER_CN_OBJECT_PREFIX.length());
        } else if (head.startsWith(LINGMA_OBJECT_PREFIX)) {
            encodeString = head.substring(LINGMA_OBJECT_PREFIX.length());
        } else {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(encodeString);
        return (ChatContextTag) deserialize(bytes);
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            // The filter must be set before readObject, since the stream rejects a filter change
            // once reading has begun; classes it refuses raise InvalidClassException.
            ois.setObjectInputFilter(DESERIALIZE_FILTER);
            return ois.readObject();
        }
    }
}
