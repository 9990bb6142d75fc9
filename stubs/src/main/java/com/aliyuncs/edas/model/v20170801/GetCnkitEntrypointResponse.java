// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetCnkitEntrypointResponse extends AcsResponse {

    /**
     * Nothing assigns these fields, so each getter returns null here, while the SDK sets them from
     * the reply.
     */
    private Integer code;
    private Entrypoint entrypoint;
    private String message;

    public Integer getCode() {
        return code;
    }

    public Entrypoint getEntrypoint() {
        return entrypoint;
    }

    public String getMessage() {
        return message;
    }

    public static class Entrypoint {

        private List<Entry> entries;

        public List<Entry> getEntries() {
            return entries;
        }

        public static class Entry {

            private String bizProtocol;
            private String host;
            private String ip;
            private Long port;
            private Integer type;

            public String getBizProtocol() {
                return bizProtocol;
            }

            public String getHost() {
                return host;
            }

            public String getIp() {
                return ip;
            }

            public Long getPort() {
                return port;
            }

            public Integer getType() {
                return type;
            }
        }
    }
}
