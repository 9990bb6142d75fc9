package com.tordenix.commons.ssh;

import java.net.URI;

/**
 * A terminal reached over a websocket (a container's web shell or its standard output).
 */
public class WebSocketSettings {
    private final String websocketUrl;
    private final boolean appendNewLineForOutput;

    public WebSocketSettings(String websocketUrl, boolean appendNewLineForOutput) {
        this.websocketUrl = websocketUrl;
        this.appendNewLineForOutput = appendNewLineForOutput;
    }

    public String getWebsocketUrl() {
        return websocketUrl;
    }

    /** Whether each message read from the socket is a line of its own (plain output, no shell). */
    public boolean isAppendNewLineForOutput() {
        return appendNewLineForOutput;
    }

    public String getHost() {
        return URI.create(websocketUrl).getHost();
    }
}
