// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.AcsResponse;

import java.util.ArrayList;
import java.util.List;

public class ImportOASResponse extends AcsResponse {

    /**
     * The stub never fills these lists, so each getter gives an empty list; the SDK's response
     * fills them from the server's reply.
     */
    private List<String> errorMessages = new ArrayList<>();
    private List<FailedApi> failedApis = new ArrayList<>();
    private List<FailedModel> failedModels = new ArrayList<>();
    private List<SuccessApi> successApis = new ArrayList<>();
    private List<SuccessModel> successModels = new ArrayList<>();
    private List<String> warningMessages = new ArrayList<>();

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public List<FailedApi> getFailedApis() {
        return failedApis;
    }

    public List<FailedModel> getFailedModels() {
        return failedModels;
    }

    public List<SuccessApi> getSuccessApis() {
        return successApis;
    }

    public List<SuccessModel> getSuccessModels() {
        return successModels;
    }

    public List<String> getWarningMessages() {
        return warningMessages;
    }

    public static class FailedApi {

        private String errorMsg;
        private String httpMethod;
        private String path;

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getHttpMethod() {
            return httpMethod;
        }

        public String getPath() {
            return path;
        }
    }

    public static class FailedModel {

        private String errorMsg;
        private String modelName;

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getModelName() {
            return modelName;
        }
    }

    public static class SuccessApi {

        private String apiId;
        private String apiOperation;
        private String httpMethod;
        private String path;

        public String getApiId() {
            return apiId;
        }

        public String getApiOperation() {
            return apiOperation;
        }

        public String getHttpMethod() {
            return httpMethod;
        }

        public String getPath() {
            return path;
        }
    }

    public static class SuccessModel {

        private String modelName;
        private String modelOperation;

        public String getModelName() {
            return modelName;
        }

        public String getModelOperation() {
            return modelOperation;
        }
    }
}
