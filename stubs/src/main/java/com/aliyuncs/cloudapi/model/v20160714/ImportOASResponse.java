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

    public void setErrorMessages(String errorMessages) {
        this.errorMessages = errorMessages;
    }

    public String getFailedApis() {
        return failedApis;
    }

    public void setFailedApis(String failedApis) {
        this.failedApis = failedApis;
    }

    public String getFailedModels() {
        return failedModels;
    }

    public void setFailedModels(String failedModels) {
        this.failedModels = failedModels;
    }

    public List<SuccessApi> getSuccessApis() {
        return successApis;
    }

    public void setSuccessApis(List<SuccessApi> successApis) {
        this.successApis = successApis;
    }

    public List<SuccessModel> getSuccessModels() {
        return successModels;
    }

    public void setSuccessModels(List<SuccessModel> successModels) {
        this.successModels = successModels;
    }

    public String getWarningMessages() {
        return warningMessages;
    }

    public void setWarningMessages(String warningMessages) {
        this.warningMessages = warningMessages;
    }

    public static class FailedApi {

        private String errorMsg;
        private String httpMethod;
        private String path;

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getHttpMethod() {
            return httpMethod;
        }

        public void setHttpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }

    public static class FailedModel {

        private String errorMsg;
        private String modelName;

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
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

        public void setApiId(String apiId) {
            this.apiId = apiId;
        }

        public String getApiOperation() {
            return apiOperation;
        }

        public void setApiOperation(String apiOperation) {
            this.apiOperation = apiOperation;
        }

        public String getHttpMethod() {
            return httpMethod;
        }

        public void setHttpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }

    public static class SuccessModel {

        private String modelName;
        private String modelOperation;

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelOperation() {
            return modelOperation;
        }

        public void setModelOperation(String modelOperation) {
            this.modelOperation = modelOperation;
        }

    }

}
