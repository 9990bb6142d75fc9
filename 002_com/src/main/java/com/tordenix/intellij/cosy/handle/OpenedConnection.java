/*
 * Holds an open classpath stream for one request and turns it into a browser response.
 * getResponseHeaders reports the status, a MIME type chosen from the request's resource type, and
 * the stream's available byte count as the length. readResponse then copies the stream out chunk
 * by chunk until nothing is left.
 */
package com.tordenix.intellij.cosy.handle;

import java.io.IOException;
import java.io.InputStream;

import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class OpenedConnection implements ResourceHandlerState {

    private CefRequest.ResourceType resourceType;
    private String path;
    private InputStream inputStream;

    public OpenedConnection(String path, CefRequest.ResourceType resourceType) throws IOException {
        this.path = path;
        // Yields null when no resource exists at the path, and getResponseHeaders then answers
        // 404.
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
            // The reported length is the byte count the stream says can be read without blocking.
            intRef.set(inputStream.available());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Boolean readResponse(byte[] bytes, int bufferSize, IntRef intRef, CefCallback callback) throws IOException {
        int availableSize = inputStream.available();
        if (availableSize > 0) {
            // Each call copies at most the buffer size: 10000 bytes left with an 8192-byte buffer
            // reads 8192 now and the other 1808 on the next call.
            int maxBytesToRead = Math.min(availableSize, bufferSize);
            int realNumberOfReadBytes = inputStream.read(bytes, 0, maxBytesToRead);
            intRef.set(realNumberOfReadBytes);
            return true;
        } else {
            // With nothing left, the stream is closed and false tells the browser the response is
            // complete.
            inputStream.close();
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    private String getMimeType(){
        switch (resourceType){
            case RT_MAIN_FRAME:
                return "text/html";
            case RT_SCRIPT:
                return "text/javascript";
            case RT_STYLESHEET:
                return "text/css";
            case RT_IMAGE:
                if(this.path.endsWith("svg")){
                    return "image/svg+xml";
                }else{
                    return "image/png";
                }

            default:
                return "text/plain";
        }
    }

}
