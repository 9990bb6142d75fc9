/*
 * Decides, for each request on the registered scheme, whether this plugin serves it. Only file
 * URLs with host lingma whose path exists as a classpath resource under js get a
 * CustomResourceHandler; anything else gets null.
 */
package com.tordenix.intellij.cosy.handle;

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
            // A URL that cannot be parsed is rethrown unchecked rather than answered with null.
            url = new URL(cefRequest.getURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        if (url != null) {
            String host = url.getHost();
            String file = url.getFile();
            if ("lingma".equalsIgnoreCase(host) && "file".equalsIgnoreCase(schemeName)) {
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
