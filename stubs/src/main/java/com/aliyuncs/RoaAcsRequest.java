// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import java.util.LinkedHashMap;
import java.util.Map;

/** A REST-style API request: a URI pattern whose [Name] parts are filled from the path parameters. */
public abstract class RoaAcsRequest<T extends AcsResponse> extends AcsRequest<T> {

    private String uriPattern;
    private final Map<String, String> pathParameters = new LinkedHashMap<>();

    public RoaAcsRequest(String product, String version, String action) {
        super(product, version, action);
    }

    public String getUriPattern() {
        return uriPattern;
    }

    public void setUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public Map<String, String> getPathParameters() {
        return pathParameters;
    }

    public void putPathParameter(String name, Object value) {
        put(pathParameters, name, value);
    }

    /** The URI pattern with each [Name] replaced by its path parameter. */
    public String getPath() {
        String path = uriPattern == null ? "" : uriPattern;
        for (Map.Entry<String, String> entry : pathParameters.entrySet()) {
            path = path.replace("[" + entry.getKey() + "]", entry.getValue());
        }
        return path;
    }
}
