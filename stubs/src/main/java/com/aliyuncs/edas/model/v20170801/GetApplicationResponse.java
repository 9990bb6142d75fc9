// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class GetApplicationResponse extends AcsResponse {

    private Applcation applcation;
    private Integer code;

    public Applcation getApplcation() {
        return applcation;
    }

    public Integer getCode() {
        return code;
    }

    public static class Applcation {

        private Integer clusterType;

        public Integer getClusterType() {
            return clusterType;
        }
    }
}
