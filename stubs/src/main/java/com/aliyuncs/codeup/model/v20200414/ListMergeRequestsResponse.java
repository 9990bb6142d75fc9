// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.AcsResponse;

import java.util.LinkedHashMap;
import java.util.List;

/** The answer: whether the call succeeded and what it returned, as the server sent it. */
public class ListMergeRequestsResponse extends AcsResponse {

    private Boolean success;

    private List<ResultItem> result;

    private Long total;

    public Boolean getSuccess() {
        return success;
    }

    public List<ResultItem> getResult() {
        return result;
    }

    /** How many match in all, not only on this page. */
    public Long getTotal() {
        return total;
    }

    /** One returned item, with the fields the server gave it. */
    public static class ResultItem extends LinkedHashMap<String, Object> {
    }
}
