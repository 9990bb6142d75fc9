// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.handler;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/** Answers one request of a page. */
public interface CefResourceHandler {
    boolean processRequest(CefRequest request, CefCallback callback);

    void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl);

    boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback);

    void cancel();
}
