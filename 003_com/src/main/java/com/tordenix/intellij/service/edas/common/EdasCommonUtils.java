/*
 * Holds static helpers used by the EDAS code: a null-safe equality check and a form-encoded HTTP
 * POST that returns the response body as text.
 */
package com.tordenix.intellij.service.edas.common;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Small helpers of the EDAS jobs.
 */
public final class EdasCommonUtils {
    private EdasCommonUtils() {
    }

    /**
     * Null-safe: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean eq(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Posts the parameters as a form and returns the answer's body. */
    public static String httpPost(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> form = new ArrayList<>();
        // Form fields appear in the map's iteration order; each entry becomes one name/value pair.
        params.forEach((k, v) -> form.add(new BasicNameValuePair(k, v)));
        HttpPost post = new HttpPost(url);
        // The form is URL-encoded as UTF-8, so non-ASCII values are percent-encoded as UTF-8
        // bytes.
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        // A new client is created for every call, and both the client and the response are closed
        // by try-with-resources even when reading fails.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
