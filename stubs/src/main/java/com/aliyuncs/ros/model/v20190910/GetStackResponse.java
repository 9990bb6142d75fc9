// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ros.model.v20190910;

import com.aliyuncs.AcsResponse;

import java.util.List;
import java.util.Map;

/**
 * No member here sets any field; the SDK fills them from the service's answer.
 */
public class GetStackResponse extends AcsResponse {

    private List<Map<Object, Object>> outputs;
    private List<Parameter> parameters;
    private String status;

    public List<Map<Object, Object>> getOutputs() {
        return outputs;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public String getStatus() {
        return status;
    }

    public static class Parameter {
        private String parameterKey;
        private String parameterValue;

        public String getParameterKey() {
            return parameterKey;
        }

        public String getParameterValue() {
            return parameterValue;
        }
    }
}
