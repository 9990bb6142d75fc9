// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Nothing in this stub ever assigns code, data, message or the fields of the nested classes. Every
 * getter therefore returns null, and getData gives no list. The SDK classes also have setters.
 */
public class GetServiceListPageResponse extends AcsResponse {

    private Integer code;
    private Data data;
    private String message;

    public Integer getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class Data {

        private List<MseServiceResponse> content;

        public List<MseServiceResponse> getContent() {
            return content;
        }

        public static class MseServiceResponse {

            private String edasAppId;
            private String edasAppName;
            private String group;
            private String instanceNum;
            private String serviceName;
            private String version;

            public String getEdasAppId() {
                return edasAppId;
            }

            public String getEdasAppName() {
                return edasAppName;
            }

            public String getGroup() {
                return group;
            }

            public String getInstanceNum() {
                return instanceNum;
            }

            public String getServiceName() {
                return serviceName;
            }

            public String getVersion() {
                return version;
            }
        }
    }
}
