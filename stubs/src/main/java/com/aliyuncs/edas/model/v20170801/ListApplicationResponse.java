// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class ListApplicationResponse extends AcsResponse {

    private List<Application> applicationList;
    private Integer code;
    private String message;
    private String requestId;

    public List<Application> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<Application> applicationList) {
        this.applicationList = applicationList;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public static class Application {

        private String appId;
        private String applicationType;
        private String clusterId;
        private Integer clusterType;
        private String instances;
        private String name;
        private String regionId;
        private String runningInstanceCount;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getApplicationType() {
            return applicationType;
        }

        public void setApplicationType(String applicationType) {
            this.applicationType = applicationType;
        }

        public String getClusterId() {
            return clusterId;
        }

        public void setClusterId(String clusterId) {
            this.clusterId = clusterId;
        }

        public Integer getClusterType() {
            return clusterType;
        }

        public void setClusterType(Integer clusterType) {
            this.clusterType = clusterType;
        }

        public String getInstances() {
            return instances;
        }

        public void setInstances(String instances) {
            this.instances = instances;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRunningInstanceCount() {
            return runningInstanceCount;
        }

        public void setRunningInstanceCount(String runningInstanceCount) {
            this.runningInstanceCount = runningInstanceCount;
        }

    }

}
