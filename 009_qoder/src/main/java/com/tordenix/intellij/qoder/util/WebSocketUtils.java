package com.tordenix.intellij.qoder.util;

/**
 * JSON-RPC over a web socket: a message may still carry the Content-Length header of the stdio
 * framing, which the JSON reader must not see.
 */
public class WebSocketUtils {

    private WebSocketUtils() {
    }

    /**
     * The message without its header lines, up to the blank line that ends them.
     */
    public static String removeContentLengthHeader(CharSequence input) {
        String message = input == null ? null : input.toString();
        if (message == null || !message.startsWith("Content-Length:")) {
            return message;
        }
        int end = message.indexOf("\r\n\r\n");
        if (end >= 0) {
            return message.substring(end + 4);
        }
        end = message.indexOf("\n\n");
        return end >= 0 ? message.substring(end + 2) : message;
    }
}
