// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetChangeOrderInfoResponse extends AcsResponse {

    /**
     * This stub has no setters and no unmarshalling, so getChangeOrderInfo, getCode and getMessage
     * always return null, while the SDK fills them from the service reply.
     */
    private ChangeOrderInfo changeOrderInfo;
    private Integer code;
    private String message;

    public ChangeOrderInfo getChangeOrderInfo() {
        return changeOrderInfo;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class ChangeOrderInfo {

        /**
         * Nothing assigns these fields, so getPipelineInfoList and getStatus return null here
         * instead of the pipelines and status the SDK parses from the reply.
         */
        private List<PipelineInfo> pipelineInfoList;
        private Integer status;

        public List<PipelineInfo> getPipelineInfoList() {
            return pipelineInfoList;
        }

        public Integer getStatus() {
            return status;
        }

        public static class PipelineInfo {

            private String pipelineId;
            private String pipelineName;
            private Integer pipelineStatus;
            private List<StageInfoDTO> stageList;

            public String getPipelineId() {
                return pipelineId;
            }

            public String getPipelineName() {
                return pipelineName;
            }

            public Integer getPipelineStatus() {
                return pipelineStatus;
            }

            public List<StageInfoDTO> getStageList() {
                return stageList;
            }

            public static class StageInfoDTO {

                private String stageId;
                private String stageName;
                private StageResultDTO stageResultDTO;
                private Integer status;

                public String getStageId() {
                    return stageId;
                }

                public String getStageName() {
                    return stageName;
                }

                public StageResultDTO getStageResultDTO() {
                    return stageResultDTO;
                }

                public Integer getStatus() {
                    return status;
                }

                public static class StageResultDTO {

                    private List<InstanceDTO> instanceDTOList;
                    private ServiceStage serviceStage;

                    public List<InstanceDTO> getInstanceDTOList() {
                        return instanceDTOList;
                    }

                    public ServiceStage getServiceStage() {
                        return serviceStage;
                    }

                    public static class InstanceDTO {

                        /**
                         * Every nested getter below likewise returns null in this stub, because no
                         * code here assigns any field.
                         */
                        private String instanceIp;
                        private String instanceName;
                        private List<InstanceStageDTO> instanceStageDTOList;
                        private String podName;
                        private Integer status;

                        public String getInstanceIp() {
                            return instanceIp;
                        }

                        public String getInstanceName() {
                            return instanceName;
                        }

                        public List<InstanceStageDTO> getInstanceStageDTOList() {
                            return instanceStageDTOList;
                        }

                        public String getPodName() {
                            return podName;
                        }

                        public Integer getStatus() {
                            return status;
                        }

                        public static class InstanceStageDTO {

                            private String stageId;
                            private String stageName;
                            private Integer status;

                            public String getStageId() {
                                return stageId;
                            }

                            public String getStageName() {
                                return stageName;
                            }

                            public Integer getStatus() {
                                return status;
                            }
                        }
                    }

                    public static class ServiceStage {

                        private String stageId;
                        private String stageName;
                        private Integer status;

                        public String getStageId() {
                            return stageId;
                        }

                        public String getStageName() {
                            return stageName;
                        }

                        public Integer getStatus() {
                            return status;
                        }
                    }
                }
            }
        }
    }
}
