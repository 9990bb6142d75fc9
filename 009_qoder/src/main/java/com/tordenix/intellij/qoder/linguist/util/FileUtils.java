/*
 * Builds unique dummy Java file names by putting a random UUID into the COSY_DUMMY%s.java pattern.
 */
package com.tordenix.intellij.qoder.linguist.util;

import java.util.UUID;

public class FileUtils {
    public static final String DUMMY_FILE_FORMAT = "COSY_DUMMY%s.java";
    public static String generateDummyFileName() {
        return String.format(DUMMY_FILE_FORMAT, UUID.randomUUID().toString());
    }
}
