/*
 * Serves one classpath resource to the embedded browser by delegating to a swappable state object.
 * It starts as a ClosedConnection, and processRequest swaps in an OpenedConnection for the path
 * and request's resource type. Header and body reads then go to whichever state is current, and
 * cancel closes that state and puts a ClosedConnection back.
 */
package com.tordenix.intellij.qoder.handle;

import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class CustomResourceHandler implements CefResourceHandler {

    private static final Logger LOGGER = Logger.getInstance(CustomResourceHandler.class);

    /**
     * Current connection state; every CEF callback below forwards to it, so it must be replaced
     * rather than mutated.
     */
    private ResourceHandlerState state = new ClosedConnection();
    private String path;


    public CustomResourceHandler(String path) {
        this.path = path;
    }

    @Override
    public boolean processRequest(CefRequest cefRequest, CefCallback cefCallback) {
        try {
            CefRequest.ResourceType resourceType = cefRequest.getResourceType();
            state = new OpenedConnection(this.path, resourceType);
            // Calling Continue tells CEF the response headers can be requested right away.
            cefCallback.Continue();
            return true;
        } catch (IOException e) {
            LOGGER.warn("processRequest error ", e);
            // Returning false makes CEF cancel the request.
            return false;
        }
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        state.getResponseHeaders(cefResponse, intRef, stringRef);
    }

    @Override
    public boolean readResponse(byte[] bytes, int bytesToRead, IntRef intRef, CefCallback cefCallback) {
        try {
            return state.readResponse(bytes, bytesToRead, intRef, cefCallback);
        } catch (IOException e) {
            LOGGER.warn("readResponse error ", e);
            return false;
        }
    }

    @Override
    public void cancel() {
        try {
            state.close();
            // Reset only after close succeeds; if close throws, the old state stays in place.
            state = new ClosedConnection();
        } catch (IOException e) {
            LOGGER.warn("cancel error ", e);
        }
    }
}
