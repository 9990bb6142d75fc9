// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

import java.util.ArrayList;
import java.util.List;

public class ListVgroupsResponse extends AcsResponse {

    private List<Vgoups> data = new ArrayList<>();
    private String message;
    private Boolean success;

    public List<Vgoups> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class Vgoups {

        private String name;
        private String seataServerUniqueId;

        public String getName() {
            return name;
        }

        public String getSeataServerUniqueId() {
            return seataServerUniqueId;
        }
    }
}
