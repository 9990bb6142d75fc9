// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ros.model.v20190910;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * No member here sets any field; the SDK fills them from the service's answer.
 */
public class ListStackResourcesResponse extends AcsResponse {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    public static class Resource {
        private String logicalResourceId;
        private String resourceType;
        private String physicalResourceId;
        private String status;
        private String statusReason;

        public String getLogicalResourceId() {
            return logicalResourceId;
        }

        public String getResourceType() {
            return resourceType;
        }

        public String getPhysicalResourceId() {
            return physicalResourceId;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusReason() {
            return statusReason;
        }
    }
}
