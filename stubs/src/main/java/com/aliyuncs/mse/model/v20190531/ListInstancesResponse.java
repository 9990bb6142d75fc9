// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * No member here sets a field and data starts empty; the SDK fills them from the service's answer.
 */
public class ListInstancesResponse extends AcsResponse {

    private List<Instance> data = new ArrayList<>();
    private String message;
    private Boolean success;

    public List<Instance> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class Instance {

        private String name;
        private String nameServer;
        private String nameServerPublic;
        private String seataServerUniqueId;

        public String getName() {
            return name;
        }

        public String getNameServer() {
            return nameServer;
        }

        public String getNameServerPublic() {
            return nameServerPublic;
        }

        public String getSeataServerUniqueId() {
            return seataServerUniqueId;
        }
    }
}
