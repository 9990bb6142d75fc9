/*
 * Maps browser requests on the file scheme with one fixed host name to resources bundled under the
 * classpath "js" folder, handing each match a new CustomResourceHandler. Any other request, or a
 * resource that is not on the classpath, gets null, so no custom handler takes it.
 */
package com.tordenix.intellij.qoder.handle;

import java.net.MalformedURLException;
import java.net.URL;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

public class CustomSchemeHandlerFactory implements CefSchemeHandlerFactory {

    @Override
    public CefResourceHandler create(CefBrowser cefBrowser, CefFrame cefFrame, String schemeName, CefRequest cefRequest) {
        URL url = null;
        try {
            url = new URL(cefRequest.getURL());
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is rethrown unchecked rather than returning null.
            throw new RuntimeException(e);
        }
        if (url != null) {
            String host = url.getHost();
            String file = url.getFile();
            if ("qoder".equalsIgnoreCase(host) && "file".equalsIgnoreCase(schemeName)) {
                // For a URL whose file part is "/index.html" the lookup path is "js/index.html";
                // URL.getFile keeps any query string, so "?v=1" would become part of the path.
                String resourcePath = "js" + file;
                URL resource = this.getClass().getClassLoader().getResource(resourcePath);

                if (resource != null) {
                    return new CustomResourceHandler(resourcePath);
                }
            }
        }
        return null;
    }
}
