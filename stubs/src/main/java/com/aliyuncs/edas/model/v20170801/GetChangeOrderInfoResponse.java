// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;
import java.util.List;

public class GetChangeOrderInfoResponse extends AcsResponse {

    private ChangeOrderInfo changeOrderInfo;
    private Integer code;
    private String message;

    public ChangeOrderInfo getChangeOrderInfo() {
        return changeOrderInfo;
    }

    public void setChangeOrderInfo(ChangeOrderInfo changeOrderInfo) {
        this.changeOrderInfo = changeOrderInfo;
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

    public static class ChangeOrderInfo {

        private List<PipelineInfo> pipelineInfoList;
        private Integer status;

        public List<PipelineInfo> getPipelineInfoList() {
            return pipelineInfoList;
        }

        public void setPipelineInfoList(List<PipelineInfo> pipelineInfoList) {
            this.pipelineInfoList = pipelineInfoList;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public static class PipelineInfo {

            private String pipelineId;
            private String pipelineName;
            private Integer pipelineStatus;
            private List<StageInfoDTO> stageList;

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

            public Integer getPipelineStatus() {
                return pipelineStatus;
            }

            public void setPipelineStatus(Integer pipelineStatus) {
                this.pipelineStatus = pipelineStatus;
            }

            public List<StageInfoDTO> getStageList() {
                return stageList;
            }

            public void setStageList(List<StageInfoDTO> stageList) {
                this.stageList = stageList;
            }

            public static class StageInfoDTO {

                private String stageId;
                private String stageName;
                private StageResultDTO stageResultDTO;
                private Integer status;

                public String getStageId() {
                    return stageId;
                }

                public void setStageId(String stageId) {
                    this.stageId = stageId;
                }

                public String getStageName() {
                    return stageName;
                }

                public void setStageName(String stageName) {
                    this.stageName = stageName;
                }

                public StageResultDTO getStageResultDTO() {
                    return stageResultDTO;
                }

                public void setStageResultDTO(StageResultDTO stageResultDTO) {
                    this.stageResultDTO = stageResultDTO;
                }

                public Integer getStatus() {
                    return status;
                }

                public void setStatus(Integer status) {
                    this.status = status;
                }

                public static class StageResultDTO {

                    private List<InstanceDTO> instanceDTOList;
                    private ServiceStage serviceStage;

                    public List<InstanceDTO> getInstanceDTOList() {
                        return instanceDTOList;
                    }

                    public void setInstanceDTOList(List<InstanceDTO> instanceDTOList) {
                        this.instanceDTOList = instanceDTOList;
                    }

                    public ServiceStage getServiceStage() {
                        return serviceStage;
                    }

                    public void setServiceStage(ServiceStage serviceStage) {
                        this.serviceStage = serviceStage;
                    }

                    public static class InstanceDTO {

                        private String instanceIp;
                        private String instanceName;
                        private List<InstanceStageDTO> instanceStageDTOList;
                        private String podName;
                        private Integer status;

                        public String getInstanceIp() {
                            return instanceIp;
                        }

                        public void setInstanceIp(String instanceIp) {
                            this.instanceIp = instanceIp;
                        }

                        public String getInstanceName() {
                            return instanceName;
                        }

                        public void setInstanceName(String instanceName) {
                            this.instanceName = instanceName;
                        }

                        public List<InstanceStageDTO> getInstanceStageDTOList() {
                            return instanceStageDTOList;
                        }

                        public void setInstanceStageDTOList(List<InstanceStageDTO> instanceStageDTOList) {
                            this.instanceStageDTOList = instanceStageDTOList;
                        }

                        public String getPodName() {
                            return podName;
                        }

                        public void setPodName(String podName) {
                            this.podName = podName;
                        }

                        public Integer getStatus() {
                            return status;
                        }

                        public void setStatus(Integer status) {
                            this.status = status;
                        }

                        public static class InstanceStageDTO {

                            private String stageId;
                            private String stageName;
                            private Integer status;

                            public String getStageId() {
                                return stageId;
                            }

                            public void setStageId(String stageId) {
                                this.stageId = stageId;
                            }

                            public String getStageName() {
                                return stageName;
                            }

                            public void setStageName(String stageName) {
                                this.stageName = stageName;
                            }

                            public Integer getStatus() {
                                return status;
                            }

                            public void setStatus(Integer status) {
                                this.status = status;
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

                        public void setStageId(String stageId) {
                            this.stageId = stageId;
                        }

                        public String getStageName() {
                            return stageName;
                        }

                        public void setStageName(String stageName) {
                            this.stageName = stageName;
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

        }

    }

}
