// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListApplicationEcuResponse extends AcsResponse {

    private Integer code;
    private List<EcuEntity> ecuInfoList;
    private String message;

    public Integer getCode() {
        return code;
    }

    public List<EcuEntity> getEcuInfoList() {
        return ecuInfoList;
    }

    public String getMessage() {
        return message;
    }

    public static class EcuEntity {

        private String instanceId;
        private String ipAddr;

        public String getInstanceId() {
            return instanceId;
        }

        public String getIpAddr() {
            return ipAddr;
        }
    }
}
