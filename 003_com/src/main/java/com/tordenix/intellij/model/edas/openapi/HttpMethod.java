/*
 * Names the HTTP verbs, parses them in any letter case and tells which of them may carry a request
 * body.
 */
package com.tordenix.intellij.model.edas.openapi;

import com.google.common.collect.Sets;

import java.util.Set;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH,
    HEAD,
    OPTIONS;

    /**
     * Upper-cases first, so "post" gives POST; an unknown name throws IllegalArgumentException.
     */
    public static HttpMethod of(String method) {
        return valueOf(method.toUpperCase());
    }

    public boolean isAllowBody() {
        Set<HttpMethod> sets =
                Sets.newHashSet(HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE, HttpMethod.PATCH);
        return sets.contains(this);
    }
}
