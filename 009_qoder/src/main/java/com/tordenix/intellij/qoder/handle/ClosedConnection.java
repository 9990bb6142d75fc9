package com.tordenix.intellij.qoder.handle;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;

/**
 * The state of a resource handler before a request opens it and after it is cancelled: nothing
 * to serve.
 */
public class ClosedConnection implements ResourceHandlerState {
    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        cefResponse.setStatus(404);
    }

    @Override
    public Boolean readResponse(byte[] bytes, int bytesToRead, IntRef intRef, CefCallback callback) {
        return false;
    }

    @Override
    public void close() {
    }
}
