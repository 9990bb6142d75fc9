/*
 * Adapts lsp4j's MessageJsonHandler so that text still carrying a Content-Length header can be
 * parsed. The header is removed first, and the rest goes through the inherited reader-based
 * parser. Both constructors only forward to the superclass.
 */
package com.tordenix.intellij.qoder.core.websocket;

import com.tordenix.intellij.qoder.util.WebSocketUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.StringReader;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.lsp4j.jsonrpc.json.JsonRpcMethod;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;

/**
 * 扩展jsonHandler,解析前移除Content-Length头
 */
public class CosyMessageJsonHandler extends MessageJsonHandler {

    public CosyMessageJsonHandler(Map<String, JsonRpcMethod> supportedMethods) {
        super(supportedMethods);
    }

    public CosyMessageJsonHandler(
            Map<String, JsonRpcMethod> supportedMethods,
            Consumer<GsonBuilder> configureGson) {
        super(supportedMethods, configureGson);
    }

    @Override
    public Message parseMessage(CharSequence input) throws JsonParseException {
        // WebSocketUtils.removeContentLengthHeader decides what is cut, and the superclass's
        // Reader overload does the JSON-RPC decoding.
        StringReader reader = new StringReader(WebSocketUtils.removeContentLengthHeader(input));
        return parseMessage(reader);
    }

}
