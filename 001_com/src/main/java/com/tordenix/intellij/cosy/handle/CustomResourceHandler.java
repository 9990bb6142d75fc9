/*
 * Serves a classpath resource to the embedded Chromium browser through a swappable state object.
 * The handler starts in a ClosedConnection, processRequest replaces it with an OpenedConnection
 * for the stored path and the request's resource type, and getResponseHeaders and readResponse
 * delegate to whichever state is current. cancel closes the current state and resets it to closed.
 * Each IOException is logged as a warning and reported to the browser as a false return.
 */
package com.tordenix.intellij.cosy.handle;

import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * 处理 file://lingma/ 相关js/css资源
 */
public class CustomResourceHandler extends CefResourceHandlerAdapter {
    private static final Logger LOGGER = Logger.getInstance(CustomResourceHandler.class);

    /**
     * Starts closed, so header or read calls that arrive before processRequest reach a
     * ClosedConnection instead of a null state.
     */
    private ResourceHandlerState state = new ClosedConnection();
    private final String path;

    public CustomResourceHandler(String path) {
        this.path = path;
    }

    @Override
    public boolean processRequest(CefRequest cefRequest, CefCallback cefCallback) {
        try {
            CefRequest.ResourceType resourceType = cefRequest.getResourceType();
            // Continue is reached only if opening succeeds; a failed open returns false without
            // signalling the callback.
            state = new OpenedConnection(path, resourceType);
            cefCallback.Continue();
            return true;
        } catch (IOException e) {
            LOGGER.warn("processRequest error ", e);
            return false;
        }
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef responseLength, StringRef redirectUrl) {
        state.getResponseHeaders(cefResponse, responseLength, redirectUrl);
    }

    @Override
    public boolean readResponse(byte[] bytes, int i, IntRef bytesRead, CefCallback cefCallback) {
        try {
            return state.readResponse(bytes, i, bytesRead, cefCallback);
        } catch (IOException e) {
            LOGGER.warn("readResponse error ", e);
            return false;
        }
    }

    @Override
    public void cancel() {
        try {
            state.close();
            // If close throws, this reset is skipped and the old state stays current.
            state = new ClosedConnection();
        } catch (IOException e) {
            LOGGER.warn("cancel error ", e);
        }
    }

}
