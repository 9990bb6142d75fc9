/*
 * Serves one classpath resource to the embedded browser by passing each callback to a swappable
 * state object. processRequest replaces the initial ClosedConnection with an OpenedConnection for
 * the stored path. getResponseHeaders and readResponse then forward to whichever state is current,
 * and cancel closes that state and puts a fresh ClosedConnection back.
 */
package com.tordenix.intellij.cosy.handle;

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
     * Starts as ClosedConnection so the header and read callbacks have a state to forward to
     * before processRequest runs.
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
            // The request's resource type is passed on so the opened state can choose a MIME type;
            // an IOException here makes processRequest return false.
            state = new OpenedConnection(this.path, resourceType);
            cefCallback.Continue();
            return true;
        } catch (IOException e) {
            LOGGER.warn("processRequest error ", e);
        }
        return false;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        state.getResponseHeaders(cefResponse, intRef, stringRef);
    }

    @Override
    public boolean readResponse(byte[] bytes, int bufferSize, IntRef intRef, CefCallback cefCallback) {

        try {
            return state.readResponse(bytes, bufferSize, intRef, cefCallback);
        } catch (IOException e) {
            LOGGER.warn("readResponse error ", e);
        }
        return false;

    }

    @Override
    public void cancel() {
        try {
            state.close();
            state = new ClosedConnection();
        } catch (IOException e) {
            LOGGER.warn("cancel error ", e);
        }
    }
}
