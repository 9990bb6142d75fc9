// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListSwimmingLaneGroupResponse extends AcsResponse {

    private Integer code;
    private List<SwimmingLaneGroup> data;

    public Integer getCode() {
        return code;
    }

    public List<SwimmingLaneGroup> getData() {
        return data;
    }

    public static class SwimmingLaneGroup {

        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
