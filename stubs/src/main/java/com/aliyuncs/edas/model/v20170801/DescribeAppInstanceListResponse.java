// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class DescribeAppInstanceListResponse extends AcsResponse {

    private Integer code;
    private List<Instance> instanceList;
    private String message;

    public Integer getCode() {
        return code;
    }

    public List<Instance> getInstanceList() {
        return instanceList;
    }

    public String getMessage() {
        return message;
    }

    public static class Instance {

        private String podRaw;

        public String getPodRaw() {
            return podRaw;
        }
    }
}
