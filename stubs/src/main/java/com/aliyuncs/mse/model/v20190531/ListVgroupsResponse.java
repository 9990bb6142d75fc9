// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

public class ListVgroupsResponse extends AcsResponse {

    private String data;
    private String message;
    private Boolean success;

    public String getData() {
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
