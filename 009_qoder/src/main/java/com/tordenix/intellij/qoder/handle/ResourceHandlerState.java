/*
 * Contract for the connection states CustomResourceHandler switches between: header setup, chunked
 * body reads and closing.
 */
package com.tordenix.intellij.qoder.handle;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;

public interface ResourceHandlerState {
    void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef);
    Boolean readResponse(byte[] bytes, int bytesToRead, IntRef intRef, CefCallback callback) throws IOException;
    void close() throws IOException;
}
