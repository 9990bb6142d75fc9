// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class DescribeChangeOrderResponse extends AcsResponse {

    private String code;
    private Data data;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class Data {

        private List<Pipeline> pipelines;
        private Integer status;

        public List<Pipeline> getPipelines() {
            return pipelines;
        }

        public void setPipelines(List<Pipeline> pipelines) {
            this.pipelines = pipelines;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public static class Pipeline {

            private String pipelineId;
            private String pipelineName;
            private Integer status;

            public String getPipelineId() {
                return pipelineId;
            }

            public void setPipelineId(String pipelineId) {
                this.pipelineId = pipelineId;
            }

            public String getPipelineName() {
                return pipelineName;
            }

            public void setPipelineName(String pipelineName) {
                this.pipelineName = pipelineName;
            }

            public Integer getStatus() {
                return status;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

        }

    }

}
