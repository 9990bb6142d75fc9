// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ImportOASResponse extends AcsResponse {

    private String errorMessages;
    private String failedApis;
    private String failedModels;
    private List<SuccessApi> successApis;
    private List<SuccessModel> successModels;
    private String warningMessages;

    public String getErrorMessages() {
        return errorMessages;
    }

    public String getFailedApis() {
        return failedApis;
    }

    public String getFailedModels() {
        return failedModels;
    }

    public List<SuccessApi> getSuccessApis() {
        return successApis;
    }

    public List<SuccessModel> getSuccessModels() {
        return successModels;
    }

    public String getWarningMessages() {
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
