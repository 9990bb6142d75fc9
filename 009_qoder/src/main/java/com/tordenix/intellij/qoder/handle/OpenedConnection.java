/*
 * Streams one classpath resource into a CEF response. The constructor opens the stream,
 * getResponseHeaders sets the status and MIME type and reports the available byte count as the
 * length, and readResponse copies chunks until nothing is left and then closes the stream. A
 * resource that is missing yields status 404.
 */
package com.tordenix.intellij.qoder.handle;

import java.io.IOException;
import java.io.InputStream;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class OpenedConnection implements ResourceHandlerState {

    private CefRequest.ResourceType resourceType ;
    private String path;
    private InputStream inputStream;

    public OpenedConnection(String path, CefRequest.ResourceType resourceType) throws IOException {
        this.path = path;
        // Null when no resource exists at the path; getResponseHeaders turns that into a 404.
        this.inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
        this.resourceType = resourceType;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef intRef, StringRef stringRef) {
        if (inputStream == null) {
            cefResponse.setStatus(404);
            return;
        }
        cefResponse.setStatus(200);
        cefResponse.setMimeType(getMimeType());
        try {
            // The available byte count is passed back to CEF as the response length.
            intRef.set(inputStream.available());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Boolean readResponse(byte[] bytes, int bytesToRead, IntRef intRef, CefCallback callback) throws IOException {
        // With 3000 bytes available and a 1024-byte buffer, at most 1024 are read and the actual
        // count is reported. Once nothing is available the stream is closed and false tells CEF
        // the body is complete.
        int availableSize = inputStream.available();
        if (availableSize > 0) {
            int maxBytesToRead = Math.min(availableSize, bytesToRead);
            int realNumberOfReadBytes = inputStream.read(bytes, 0, maxBytesToRead);
            intRef.set(realNumberOfReadBytes);
            return true;
        } else {
            inputStream.close();
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    private String getMimeType() {
        // The MIME type comes from the request's resource type, not from the file extension,
        // except that images whose path ends in "svg" get SVG and all other images are sent as
        // PNG.
        switch (resourceType) {
            case RT_MAIN_FRAME:
                return "text/html";
            case RT_SCRIPT:
                return "text/javascript";
            case RT_STYLESHEET:
                return "text/css";
            case RT_IMAGE:
                if (path.endsWith("svg")) {
                    return "image/svg+xml";
                } else {
                    return "image/png";
                }
            default:
                return "text/plain";
        }
    }
}
