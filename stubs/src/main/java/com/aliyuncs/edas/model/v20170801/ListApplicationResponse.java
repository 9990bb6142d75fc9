// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Nothing in this stub ever assigns the fields here or in Application, so every getter returns
 * null, including the list and the counts. The SDK's class also has a setter for each field.
 */
public class ListApplicationResponse extends AcsResponse {

    private List<Application> applicationList;
    private Integer code;
    private String message;
    private String requestId;

    public List<Application> getApplicationList() {
        return applicationList;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Application {

        private String appId;
        private String applicationType;
        private String clusterId;
        private Integer clusterType;
        private Integer instances;
        private String name;
        private String regionId;
        private Integer runningInstanceCount;

        public String getAppId() {
            return appId;
        }

        public String getApplicationType() {
            return applicationType;
        }

        public String getClusterId() {
            return clusterId;
        }

        public Integer getClusterType() {
            return clusterType;
        }

        public Integer getInstances() {
            return instances;
        }

        public String getName() {
            return name;
        }

        public String getRegionId() {
            return regionId;
        }

        public Integer getRunningInstanceCount() {
            return runningInstanceCount;
        }
    }
}
