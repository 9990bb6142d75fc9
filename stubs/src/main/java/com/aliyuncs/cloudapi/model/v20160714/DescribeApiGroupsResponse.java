// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class DescribeApiGroupsResponse extends AcsResponse {

    private List<ApiGroupAttribute> apiGroupAttributes;

    public List<ApiGroupAttribute> getApiGroupAttributes() {
        return apiGroupAttributes;
    }

    public static class ApiGroupAttribute {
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
