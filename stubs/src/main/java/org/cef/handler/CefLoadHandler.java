// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefLoadHandler {
    enum ErrorCode {
        ERR_NONE(0), ERR_FAILED(-2), ERR_ABORTED(-3);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);

    void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);

    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
