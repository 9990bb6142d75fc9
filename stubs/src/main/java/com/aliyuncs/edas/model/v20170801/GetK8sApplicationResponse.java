// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetK8sApplicationResponse extends AcsResponse {

    /**
     * This stub has no setters and no unmarshalling, so getApplcation, getCode, getMessage and
     * getRequestId always return null, while the SDK fills them from the reply.
     */
    private Applcation applcation;
    private Integer code;
    private String message;
    private String requestId;

    public Applcation getApplcation() {
        return applcation;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Applcation {

        private App app;
        private Conf conf;
        private List<DeployGroup> deployGroups;
        private ImageInfo imageInfo;

        public App getApp() {
            return app;
        }

        public Conf getConf() {
            return conf;
        }

        public List<DeployGroup> getDeployGroups() {
            return deployGroups;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }

        public static class App {

            private String appId;
            private String applicationName;
            private String applicationType;
            private Long buildpackId;
            private String clusterId;
            private String developType;
            private String edasContainerVersion;
            private List<EnvItem> envList;
            private String k8sNamespace;

            public String getAppId() {
                return appId;
            }

            public String getApplicationName() {
                return applicationName;
            }

            public String getApplicationType() {
                return applicationType;
            }

            public Long getBuildpackId() {
                return buildpackId;
            }

            public String getClusterId() {
                return clusterId;
            }

            public String getDevelopType() {
                return developType;
            }

            public String getEdasContainerVersion() {
                return edasContainerVersion;
            }

            public List<EnvItem> getEnvList() {
                return envList;
            }

            public String getK8sNamespace() {
                return k8sNamespace;
            }

            /**
             * Empty in this stub, while the SDK's EnvItem carries a name and a value for each
             * environment entry.
             */
            public static class EnvItem {
            }
        }

        public static class Conf {

            /**
             * Every Conf, DeployGroup and ImageInfo field also stays null here, since nothing in
             * the stub assigns it.
             */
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

            public String getK8sCmdArgs() {
                return k8sCmdArgs;
            }

            public String getK8sLocalvolumeInfo() {
                return k8sLocalvolumeInfo;
            }

            public String getK8sNasInfo() {
                return k8sNasInfo;
            }

            public String getLiveness() {
                return liveness;
            }

            public String getPostStart() {
                return postStart;
            }

            public String getPreStop() {
                return preStop;
            }

            public String getReadiness() {
                return readiness;
            }
        }

        public static class DeployGroup {

            private List<ComponentsItem> components;

            public List<ComponentsItem> getComponents() {
                return components;
            }

            public static class ComponentsItem {

                private String componentKey;

                public String getComponentKey() {
                    return componentKey;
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

            public String getRepoNamespace() {
                return repoNamespace;
            }

            public String getRepoOriginType() {
                return repoOriginType;
            }

            public String getTag() {
                return tag;
            }
        }
    }
}
