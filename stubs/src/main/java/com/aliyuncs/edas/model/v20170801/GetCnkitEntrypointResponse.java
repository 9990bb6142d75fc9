// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class GetCnkitEntrypointResponse extends AcsResponse {

    private Integer code;
    private Entrypoint entrypoint;
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Entrypoint getEntrypoint() {
        return entrypoint;
    }

    public void setEntrypoint(Entrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class Entrypoint {

        private List<Entry> entries;

        public List<Entry> getEntries() {
            return entries;
        }

        public void setEntries(List<Entry> entries) {
            this.entries = entries;
        }

        public static class Entry {

            private String bizProtocol;
            private String host;
            private String ip;
            private String port;
            private Integer type;

            public String getBizProtocol() {
                return bizProtocol;
            }

            public void setBizProtocol(String bizProtocol) {
                this.bizProtocol = bizProtocol;
            }

            public String getHost() {
                return host;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public String getPort() {
                return port;
            }

            public void setPort(String port) {
                this.port = port;
            }

            public Integer getType() {
                return type;
            }

            public void setType(Integer type) {
                this.type = type;
            }

        }

    }

}
