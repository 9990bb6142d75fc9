// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class DescribeRegionsResponse extends AcsResponse {

    private Integer code;
    private List<Region> regions;

    public Integer getCode() {
        return code;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public static class Region {

        private String localName;
        private String regionId;

        public String getLocalName() {
            return localName;
        }

        public String getRegionId() {
            return regionId;
        }
    }
}
