// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * No member here sets any field; the SDK fills them from the service's answer.
 */
public class ListClustersResponse extends AcsResponse {

    private List<ClusterForListModel> data;
    private Boolean success;

    public List<ClusterForListModel> getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class ClusterForListModel {

        private String clusterAliasName;
        private String clusterId;
        private String clusterType;
        private String instanceId;

        public String getClusterAliasName() {
            return clusterAliasName;
        }

        public String getClusterId() {
            return clusterId;
        }

        public String getClusterType() {
            return clusterType;
        }

        public String getInstanceId() {
            return instanceId;
        }
    }
}
