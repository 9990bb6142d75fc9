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

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<EcuEntity> getEcuInfoList() {
        return ecuInfoList;
    }

    public void setEcuInfoList(List<EcuEntity> ecuInfoList) {
        this.ecuInfoList = ecuInfoList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class EcuEntity {

        private String instanceId;
        private String ipAddr;

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }

    }

}
