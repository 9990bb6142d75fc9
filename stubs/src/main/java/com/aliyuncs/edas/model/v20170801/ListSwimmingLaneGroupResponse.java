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

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<SwimmingLaneGroup> getData() {
        return data;
    }

    public void setData(List<SwimmingLaneGroup> data) {
        this.data = data;
    }

    public static class SwimmingLaneGroup {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
