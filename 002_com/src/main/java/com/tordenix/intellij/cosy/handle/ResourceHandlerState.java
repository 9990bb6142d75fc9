/*
 * Defines the calls a resource handler forwards to its current connection state, so an open stream
 * and a closed one can be swapped behind the same methods.
 */
package com.tordenix.intellij.cosy.handle;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;

public interface ResourceHandlerState {

    void getResponseHeaders(CefResponse response, IntRef response_length, StringRef redirectUrl);

    Boolean readResponse(byte[] data_out,
                         int bytes_to_read,
                         IntRef bytes_read,
                         CefCallback callback) throws IOException;

    /**
     * Close the connection
     */
    void close() throws IOException;
}
