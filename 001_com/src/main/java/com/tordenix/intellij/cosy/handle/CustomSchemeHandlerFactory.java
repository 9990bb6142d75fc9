package com.tordenix.intellij.cosy.handle;

import java.net.MalformedURLException;
import java.net.URL;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

/**
 * 加载lingma相关js/css页面
 */
public class CustomSchemeHandlerFactory implements CefSchemeHandlerFactory {

    @Override
    public CefResourceHandler create(CefBrowser cefBrowser, CefFrame cefFrame, String schemeName, CefRequest cefRequest) {
        URL url;
        try {
            url = new URL(cefRequest.getURL());
        } catch (MalformedURLException e) {
            // A malformed request URL is rethrown unchecked instead of being answered with null.
            throw new RuntimeException(e);
        }
        String host = url.getHost();
        // getFile keeps any query string, so a URL ending in ?v=1 looks up a resource name that
        // includes it.
        String file = url.getFile();

        if ("lingma".equalsIgnoreCase(host) && "file".equalsIgnoreCase(schemeName)) {
            String resourcePath = "js" + file;
            URL resource = this.getClass().getClassLoader().getResource(resourcePath);
            if (resource != null) {
                return new CustomResourceHandler(resourcePath);
            }
        }
        return null;
    }
}
