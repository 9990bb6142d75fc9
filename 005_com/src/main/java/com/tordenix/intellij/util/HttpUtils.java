/*
 * Static HTTP helpers on the Apache fluent client that send a request and return the response body
 * as a string. post sends its body as JSON and returns null on IOException, logging only at debug
 * level. get and delete pass IOException to the caller.
 */
package com.tordenix.intellij.util;

import java.io.IOException;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUtils {

    private static Logger logger = LogManager.getLogger(HttpUtils.class);

    /**
     * 发送Post请求
     *
     * @return 返回响应的body
     */
    public static String post(String url, String data){
        String ret = null;
        try {
            // returnContent() also throws for error status codes, so those yield null here as
            // well.
            ret = Request.Post(url).bodyString(data, ContentType.APPLICATION_JSON).execute().returnContent().asString();
        } catch (IOException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("post failed", e);
            }
        }
        return ret;
    }

    /**
     * 发送Get请求
     */
    public static String get(String url) throws IOException {
        String ret = null;
        try {
            ret = Request.Get(url).execute().returnContent().asString();
        } catch (IOException e) {
            throw e;
        }
        return ret;
    }

    /**
     * 发送Delete请求; failures are thrown to the caller.
     */
    public static String delete(String url) throws IOException {
        return Request.Delete(url).execute().returnContent().asString();
    }

}
