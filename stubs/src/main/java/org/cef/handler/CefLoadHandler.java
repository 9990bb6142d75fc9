// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefLoadHandler {
    enum ErrorCode {
        ERR_NONE, ERR_FAILED, ERR_ABORTED
    }

    void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);

    void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);

    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
