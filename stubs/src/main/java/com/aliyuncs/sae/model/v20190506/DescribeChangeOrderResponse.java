// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Unlike the SDK class, this stub has no setters or getInstance override to fill these fields.
 */
public class DescribeChangeOrderResponse extends AcsResponse {

    private String code;
    private Data data;
    private String message;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class Data {

        private List<Pipeline> pipelines;
        private Integer status;

        public List<Pipeline> getPipelines() {
            return pipelines;
        }

        public Integer getStatus() {
            return status;
        }

        public static class Pipeline {

            private String pipelineId;
            private String pipelineName;
            private Integer status;

            public String getPipelineId() {
                return pipelineId;
            }

            public String getPipelineName() {
                return pipelineName;
            }

            public Integer getStatus() {
                return status;
            }
        }
    }
}
