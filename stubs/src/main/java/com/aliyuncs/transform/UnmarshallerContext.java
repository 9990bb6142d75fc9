// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.transform;

import java.util.HashMap;
import java.util.Map;

/** The fields read from a response body, by path. */
public class UnmarshallerContext {

    private Map<String, String> responseMap = new HashMap<>();

    public Map<String, String> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<String, String> responseMap) {
        this.responseMap = responseMap;
    }
}
