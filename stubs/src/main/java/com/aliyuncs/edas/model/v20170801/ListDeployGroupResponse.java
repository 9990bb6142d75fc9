// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Nothing in this stub assigns these fields or those of DeployGroup, so each getter returns null.
 */
public class ListDeployGroupResponse extends AcsResponse {

    private Integer code;
    private List<DeployGroup> deployGroupList;
    private String message;
    private String requestId;

    public Integer getCode() {
        return code;
    }

    public List<DeployGroup> getDeployGroupList() {
        return deployGroupList;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class DeployGroup {

        private String groupId;
        private String groupName;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
