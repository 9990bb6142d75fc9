// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class ListClustersResponse extends AcsResponse {

    private List<ClusterForListModel> data;
    private Boolean success;

    public List<ClusterForListModel> getData() {
        return data;
    }

    public void setData(List<ClusterForListModel> data) {
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public static class ClusterForListModel {

        private String clusterAliasName;
        private String clusterId;
        private String clusterType;
        private String instanceId;

        public String getClusterAliasName() {
            return clusterAliasName;
        }

        public void setClusterAliasName(String clusterAliasName) {
            this.clusterAliasName = clusterAliasName;
        }

        public String getClusterId() {
            return clusterId;
        }

        public void setClusterId(String clusterId) {
            this.clusterId = clusterId;
        }

        public String getClusterType() {
            return clusterType;
        }

        public void setClusterType(String clusterType) {
            this.clusterType = clusterType;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

    }

}
