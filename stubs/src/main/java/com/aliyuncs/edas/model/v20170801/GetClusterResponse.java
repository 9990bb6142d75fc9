// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class GetClusterResponse extends AcsResponse {

    private Cluster cluster;
    private Integer code;
    private String message;

    public Cluster getCluster() {
        return cluster;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class Cluster {

        private String clusterName;

        public String getClusterName() {
            return clusterName;
        }
    }
}
