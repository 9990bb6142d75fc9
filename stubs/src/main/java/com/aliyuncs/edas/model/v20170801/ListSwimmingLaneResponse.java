// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListSwimmingLaneResponse extends AcsResponse {

    private Integer code;
    private List<SwimmingLane> data;

    public Integer getCode() {
        return code;
    }

    public List<SwimmingLane> getData() {
        return data;
    }

    public static class SwimmingLane {

        private Long id;
        private String name;
        private String tag;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }
    }
}
