// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.text;

public final class CharArrayUtil {
    private CharArrayUtil() {
    }

    /** The first offset from startOffset on whose character is not one of chars (the text's length if none). */
    public static int shiftForward(CharSequence buffer, int startOffset, String chars) {
        int offset = startOffset;
        while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
        return offset;
    }

    /** Whether the text holds s at offset. */
    public static boolean regionMatches(CharSequence buffer, int offset, CharSequence s) {
        if (offset < 0 || offset + s.length() > buffer.length()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (buffer.charAt(offset + i) != s.charAt(i)) return false;
        }
        return true;
    }
}
