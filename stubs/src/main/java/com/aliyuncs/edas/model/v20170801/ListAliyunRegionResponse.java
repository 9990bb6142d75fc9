// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListAliyunRegionResponse extends AcsResponse {

    private Integer code;
    private String message;
    private List<RegionEntity> regionEntityList;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<RegionEntity> getRegionEntityList() {
        return regionEntityList;
    }

    public static class RegionEntity {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
