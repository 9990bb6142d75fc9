// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.schedulerx3.model.v20240624;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Unlike the SDK class, this stub has no setters or getInstance override filling these fields.
 */
public class ListClustersResponse extends AcsResponse {

    private Data data;
    private Boolean success;

    public Data getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class Data {

        private List<Data.Record> records;

        public List<Data.Record> getRecords() {
            return records;
        }

        public static class Record {

            private String clusterId;
            private String clusterName;

            public String getClusterId() {
                return clusterId;
            }

            public String getClusterName() {
                return clusterName;
            }
        }
    }
}
