// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public final class LoadTextUtil {
    private LoadTextUtil() {
    }

    /** The line separator the file's text uses ("\n", "\r\n" or "\r"), or null when it has none. */
    public static String detectLineSeparator(VirtualFile file, boolean checkFile) {
        if (!checkFile || file.isDirectory()) return null;
        try {
            return detect(new String(file.contentsToByteArray(), file.getCharset()));
        } catch (IOException e) {
            return null;
        }
    }

    static String detect(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') return "\n";
            if (c == '\r') return i + 1 < text.length() && text.charAt(i + 1) == '\n' ? "\r\n" : "\r";
        }
        return null;
    }
}
