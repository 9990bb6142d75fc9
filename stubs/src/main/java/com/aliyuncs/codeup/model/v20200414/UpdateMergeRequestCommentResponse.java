// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.AcsResponse;

/** The answer: whether the call succeeded and what it returned, as the server sent it. */
public class UpdateMergeRequestCommentResponse extends AcsResponse {

    private Boolean success;

    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private Boolean result;

        public Boolean getResult() {
            return result;
        }
    }
}
