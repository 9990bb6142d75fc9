// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.AcsResponse;

public class DescribeApiGroupsResponse extends AcsResponse {


    public static class ApiGroupAttribute {


    }

}
