// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DescribeRegionsRequest extends RoaAcsRequest<DescribeRegionsResponse> {

    public DescribeRegionsRequest() {
        super("sae", "2019-05-06", "DescribeRegions");
    }

    @Override
    public Class<DescribeRegionsResponse> getResponseClass() {
        return DescribeRegionsResponse.class;
    }
}
