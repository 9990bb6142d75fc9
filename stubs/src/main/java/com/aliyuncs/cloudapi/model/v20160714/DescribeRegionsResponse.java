// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class DescribeRegionsResponse extends AcsResponse {

    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }

    public static class Region {
        private String regionId;
        private String localName;

        public String getRegionId() {
            return regionId;
        }

        public String getLocalName() {
            return localName;
        }
    }
}
