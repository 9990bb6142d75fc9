/*
 * Wraps the Apache HttpClient fluent API and returns response bodies as strings. post sends the
 * data as plain text, logs any IOException at debug level and then returns null. get lets the
 * IOException reach the caller.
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
     * post上传数据
     * @param url
     * @param data
     * @return String
     */
    public static String post(String url, String data) {

        String ret = null;
        try {
            // returnContent throws HttpResponseException, an IOException, for status 300 or above,
            // so such responses also make post return null.
            ret = Request.Post(url).bodyString(data, ContentType.DEFAULT_TEXT).execute().returnContent().asString();

        }
        catch (IOException e) {
            logger.debug("post failed", e);
        }

        return ret;
    }

    public static String get(String url) throws IOException {

        String ret = null;

        try {
            ret = Request.Get(url).execute().returnContent().asString();
        }
        catch (IOException e) {
            throw e;
        }

        return ret;

    }
}
