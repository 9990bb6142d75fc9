/*
 * Converts strings and ChatContextTag objects to and from text. The URL helpers turn any error
 * into an empty string. encodeObject and decodeObject wrap Java serialization in Base64 behind a
 * "lingma:" marker, and decodeObject expects exactly that format. Deserialization passes through a
 * class filter.
 */
package com.tordenix.intellij.qoder.util.transfer;

import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;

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
    public static final String LINGMA_OBJECT_PREFIX = "lingma:";

    /**
     * Permits classes from the java.base module and from com.tordenix.intellij.qoder and its
     * subpackages; the trailing !* rejects everything else.
     */
    private static final ObjectInputFilter DESERIALIZATION_FILTER =
            ObjectInputFilter.Config.createFilter("java.base/*;com.tordenix.intellij.qoder.**;!*");

    /**
     * Any exception yields "", so callers cannot tell a failure from empty input.
     */
    public static String encodeToStringByUrl(String str) {
        try {
            return URLEncoder.encode(str, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null input and malformed percent escapes both yield "".
     */
    public static String decodeFromStringByUrl(String str) {
        if(str == null){
            return "";
        }
        try {
            return URLDecoder.decode(str, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Output shape: "lingma:" followed by the Base64 of the serialized tag bytes.
     */
    public static String encodeObject(ChatContextTag tag) throws IOException {
        return LINGMA_OBJECT_PREFIX + Base64.getEncoder().encodeToString(serialize(tag));
    }

    public static byte[] serialize(ChatContextTag tag) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(tag);
            return baos.toByteArray();
        }
    }

    public static ChatContextTag decodeObject(String str) throws IOException, ClassNotFoundException {
        // Text without the marker returns null instead of throwing. Invalid Base64 throws
        // IllegalArgumentException, and a permitted object of another type fails the cast with
        // ClassCastException.
        if (!str.startsWith(LINGMA_OBJECT_PREFIX)) {
            return null;
        }
        String data = str.substring(LINGMA_OBJECT_PREFIX.length());
        byte[] bytes = Base64.getDecoder().decode(data);
        return (ChatContextTag) deserialize(bytes);
    }

    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {

        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            // The filter is installed before readObject so that each class is checked as the
            // stream is read; a rejected class raises InvalidClassException.
            ois.setObjectInputFilter(DESERIALIZATION_FILTER);
            return ois.readObject();
        }

    }
}
