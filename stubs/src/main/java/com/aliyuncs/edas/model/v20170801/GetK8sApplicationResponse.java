// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class GetK8sApplicationResponse extends AcsResponse {

    private Applcation applcation;
    private Integer code;
    private String message;
    private String requestId;

    public Applcation getApplcation() {
        return applcation;
    }

    public void setApplcation(Applcation applcation) {
        this.applcation = applcation;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public static class Applcation {

        private App app;
        private Conf conf;
        private List<DeployGroup> deployGroups;
        private ImageInfo imageInfo;

        public App getApp() {
            return app;
        }

        public void setApp(App app) {
            this.app = app;
        }

        public Conf getConf() {
            return conf;
        }

        public void setConf(Conf conf) {
            this.conf = conf;
        }

        public List<DeployGroup> getDeployGroups() {
            return deployGroups;
        }

        public void setDeployGroups(List<DeployGroup> deployGroups) {
            this.deployGroups = deployGroups;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }

        public void setImageInfo(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        public static class App {

            private String applicationType;
            private Long buildpackId;
            private String edasContainerVersion;
            private List<EnvItem> envList;

            public String getApplicationType() {
                return applicationType;
            }

            public void setApplicationType(String applicationType) {
                this.applicationType = applicationType;
            }

            public Long getBuildpackId() {
                return buildpackId;
            }

            public void setBuildpackId(Long buildpackId) {
                this.buildpackId = buildpackId;
            }

            public String getEdasContainerVersion() {
                return edasContainerVersion;
            }

            public void setEdasContainerVersion(String edasContainerVersion) {
                this.edasContainerVersion = edasContainerVersion;
            }

            public List<EnvItem> getEnvList() {
                return envList;
            }

            public void setEnvList(List<EnvItem> envList) {
                this.envList = envList;
            }

            public static class EnvItem {


            }

        }

        public static class Conf {

            private String k8sCmd;
            private String k8sCmdArgs;
            private String k8sLocalvolumeInfo;
            private String k8sNasInfo;
            private String liveness;
            private String postStart;
            private String preStop;
            private String readiness;

            public String getK8sCmd() {
                return k8sCmd;
            }

            public void setK8sCmd(String k8sCmd) {
                this.k8sCmd = k8sCmd;
            }

            public String getK8sCmdArgs() {
                return k8sCmdArgs;
            }

            public void setK8sCmdArgs(String k8sCmdArgs) {
                this.k8sCmdArgs = k8sCmdArgs;
            }

            public String getK8sLocalvolumeInfo() {
                return k8sLocalvolumeInfo;
            }

            public void setK8sLocalvolumeInfo(String k8sLocalvolumeInfo) {
                this.k8sLocalvolumeInfo = k8sLocalvolumeInfo;
            }

            public String getK8sNasInfo() {
                return k8sNasInfo;
            }

            public void setK8sNasInfo(String k8sNasInfo) {
                this.k8sNasInfo = k8sNasInfo;
            }

            public String getLiveness() {
                return liveness;
            }

            public void setLiveness(String liveness) {
                this.liveness = liveness;
            }

            public String getPostStart() {
                return postStart;
            }

            public void setPostStart(String postStart) {
                this.postStart = postStart;
            }

            public String getPreStop() {
                return preStop;
            }

            public void setPreStop(String preStop) {
                this.preStop = preStop;
            }

            public String getReadiness() {
                return readiness;
            }

            public void setReadiness(String readiness) {
                this.readiness = readiness;
            }

        }

        public static class DeployGroup {

            private List<ComponentsItem> components;

            public List<ComponentsItem> getComponents() {
                return components;
            }

            public void setComponents(List<ComponentsItem> components) {
                this.components = components;
            }

            public static class ComponentsItem {

                private String componentKey;

                public String getComponentKey() {
                    return componentKey;
                }

                public void setComponentKey(String componentKey) {
                    this.componentKey = componentKey;
                }

            }

        }

        public static class ImageInfo {

            private String repoName;
            private String repoNamespace;
            private String repoOriginType;
            private String tag;

            public String getRepoName() {
                return repoName;
            }

            public void setRepoName(String repoName) {
                this.repoName = repoName;
            }

            public String getRepoNamespace() {
                return repoNamespace;
            }

            public void setRepoNamespace(String repoNamespace) {
                this.repoNamespace = repoNamespace;
            }

            public String getRepoOriginType() {
                return repoOriginType;
            }

            public void setRepoOriginType(String repoOriginType) {
                this.repoOriginType = repoOriginType;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

        }

    }

}
