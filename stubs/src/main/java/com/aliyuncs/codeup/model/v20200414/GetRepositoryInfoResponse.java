// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.AcsResponse;

import java.util.LinkedHashMap;

/** The answer: whether the call succeeded and what it returned, as the server sent it. */
public class GetRepositoryInfoResponse extends AcsResponse {

    private Boolean success;

    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    /** The returned object, with the fields the server gave it. */
    public static class Result extends LinkedHashMap<String, Object> {
    }
}
